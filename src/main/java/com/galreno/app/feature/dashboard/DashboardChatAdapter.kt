/*
 * Contract for sending one pending chat request on behalf of a pet.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState

interface DashboardChatAdapter {
    suspend fun reply(request: PendingChatRequest, pet: PetDashboardState): DashboardChatResult
}
