/*
 * Asks for one unprompted pet line, returned with the updated pet.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState

interface DashboardAmbientAdapter {
    suspend fun reply(requestKey: String, pet: PetDashboardState): DashboardAmbientResult
}
