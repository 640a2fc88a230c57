/*
 * Checks whether the active pet's scheduled stories are due and enqueues a completion sync through
 * the application context when the result is Pending, then dispatches completion notifications for
 * that pet.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.core.background.CompletionNotificationDispatcher
import com.galreno.app.core.background.CompletionSyncScheduler
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session
import com.galreno.app.feature.travel.ScheduledStoryCoordinator
import com.galreno.app.feature.travel.ScheduledStoryDueResult

internal suspend fun checkScheduledStories(
    coordinator: ScheduledStoryCoordinator,
    activePet: MutableState<PetDashboardState?>,
    activity: MainActivity,
    dispatcher: CompletionNotificationDispatcher,
    session: Session,
) {
    // A null active pet throws IllegalArgumentException before any check runs.
    val pet = requireNotNull(activePet.value)
    // Any result other than Pending skips the sync enqueue but still reaches the dispatch below.
    if (coordinator.checkDue(pet) == ScheduledStoryDueResult.Pending) {
        CompletionSyncScheduler.enqueue(activity.applicationContext)
    }
    // Dispatches for the pet that was checked, even if another pet became active meanwhile.
    dispatcher.dispatch(session.accountId, pet.petId)
}
