/*
 * Starts the pending-recovery watch for the active pet's id.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.feature.dashboard.ForegroundPendingRecoveryCoordinator

internal suspend fun watchForegroundPending(
    pendingRecovery: ForegroundPendingRecoveryCoordinator,
    activePet: MutableState<PetDashboardState?>,
) {
    // The pet id is read once when this runs, and a null active pet throws
    // IllegalArgumentException.
    pendingRecovery.watch(requireNotNull(activePet.value).petId)
}
