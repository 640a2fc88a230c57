/*
 * Asks the create-media coordinator to recover background media for the active pet.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.feature.create.CreateBackgroundMediaCoordinator

internal suspend fun recoverCreateBackgroundMedia(
    coordinator: CreateBackgroundMediaCoordinator,
    activePet: MutableState<PetDashboardState?>,
) {
    // Throws IllegalArgumentException when no pet is active.
    val dashboard = requireNotNull(activePet.value)
    coordinator.recover(dashboard.petId)
}
