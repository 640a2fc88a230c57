package com.galreno.app

import androidx.compose.runtime.MutableState
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.feature.create.CreateBackgroundMediaCoordinator
import kotlinx.coroutines.CoroutineScope

/**
 * One foreground period of DashboardLifecycleJob: recovers the Create screen's background media
 * for the active pet.
 */
internal class DashboardLifecycleJobBlock(
    private val createBackgroundMedia: CreateBackgroundMediaCoordinator,
    private val activePet: MutableState<PetDashboardState?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        recoverCreateBackgroundMedia(createBackgroundMedia, activePet)
    }
}
