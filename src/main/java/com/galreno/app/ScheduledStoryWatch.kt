/*
 * Repeats the scheduled-story check each time the lifecycle reaches the foreground-recovery
 * minimum state, and cancels a check still in progress when the lifecycle drops below it.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import com.galreno.app.core.background.CompletionNotificationDispatcher
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session
import com.galreno.app.feature.travel.ScheduledStoryCoordinator

internal suspend fun watchScheduledStories(
    lifecycleOwner: LifecycleOwner,
    coordinator: ScheduledStoryCoordinator,
    activePet: MutableState<PetDashboardState?>,
    activity: MainActivity,
    dispatcher: CompletionNotificationDispatcher,
    session: Session,
) {
    // This call suspends until the lifecycle is destroyed, so each re-entry runs one fresh check
    // with whichever pet is active then.
    lifecycleOwner.lifecycle.repeatOnLifecycle(foregroundRecoveryMinimumLifecycle) {
        checkScheduledStories(coordinator, activePet, activity, dispatcher, session)
    }
}
