/*
 * Keeps a Compose state in step with the scheduled stories stored for one account and pet, with
 * each emission replacing the whole list.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

internal suspend fun collectScheduledStories(
    petRepository: PetLocalRepository,
    session: Session,
    pet: PetDashboardState,
    scheduledStories: MutableState<List<LocalScheduledStory>>,
) {
    // This does not return while the flow stays open, because collect suspends across every
    // emission; cancelling the coroutine stops the updates.
    petRepository.observeScheduledStories(session.accountId, pet.petId)
        .collect(ScheduledStoriesCollector(scheduledStories))
}
