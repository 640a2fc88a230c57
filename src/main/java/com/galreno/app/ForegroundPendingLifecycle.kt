/*
 * Runs the foreground pending watch only while the lifecycle is at least the foreground-recovery
 * minimum state.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.feature.dashboard.ForegroundPendingRecoveryCoordinator

internal suspend fun watchForegroundPendingLifecycle(
    lifecycleOwner: LifecycleOwner,
    pendingRecovery: ForegroundPendingRecoveryCoordinator,
    activePet: MutableState<PetDashboardState?>,
) {
    // The block is relaunched on each re-entry and reads the active pet afresh; this call suspends
    // until the lifecycle is destroyed.
    lifecycleOwner.lifecycle.repeatOnLifecycle(foregroundRecoveryMinimumLifecycle) {
        watchForegroundPending(pendingRecovery, activePet)
    }
}
