/*
 * Ties dashboard background work to the lifecycle owner. Each time the lifecycle reaches
 * foregroundRecoveryMinimumLifecycle, a fresh DashboardLifecycleJobBlock runs with the create
 * background media coordinator and the shared active-pet state.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.feature.create.CreateBackgroundMediaCoordinator
import kotlinx.coroutines.CoroutineScope

internal class DashboardLifecycleJob(
    private val lifecycleOwner: LifecycleOwner,
    private val createBackgroundMedia: CreateBackgroundMediaCoordinator,
    private val activePet: MutableState<PetDashboardState?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // repeatOnLifecycle suspends until the lifecycle is destroyed, cancels the block whenever
        // the state drops below the minimum, and restarts it when the state is reached again.
        lifecycleOwner.lifecycle.repeatOnLifecycle(
            foregroundRecoveryMinimumLifecycle,
        ) {
            // The block receives the repeatOnLifecycle coroutine scope, so its work ends with each
            // lifecycle exit.
            DashboardLifecycleJobBlock(
                createBackgroundMedia = createBackgroundMedia,
                activePet = activePet,
            )(this)
        }
    }
}
