/*
 * Replaces the shared active-pet state with the given dashboard state each time the instance is
 * invoked.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState
import com.galreno.app.core.model.PetDashboardState

internal class ActivePetUpdater(
    private val activePet: MutableState<PetDashboardState?>,
) {
    suspend operator fun invoke(pet: PetDashboardState) {
        activePet.value = pet
    }
}
