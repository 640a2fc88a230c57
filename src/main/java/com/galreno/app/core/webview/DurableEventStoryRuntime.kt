/*
 * Wraps an EventStoryGateway for the web runtime and turns its nullable answers into
 * EventStoryResult values. refreshDueStory first reads the current pet through the supplied
 * lambda, then asks the backend for the due story, then reads the pet's open story from the store.
 * choose sends one choice. Both paths convert a stored LocalScheduledStory into the page's
 * snapshot shape with webStorySnapshot.
 */
package com.galreno.app.core.webview

import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.model.PetDashboardState

/**
 * Asks for the current pet's due story and reports the pet's open story from the store; sends the
 * choices made on the page.
 */
class DurableEventStoryRuntime internal constructor(
    private val gateway: EventStoryGateway,
    private val currentPet: suspend () -> PetDashboardState?,
) {
    suspend fun refreshDueStory(): EventStoryResult<DueStoryRefresh> {
        // No current pet is a LocalData failure, while a null gateway status counts as a Network
        // failure.
        val pet = currentPet() ?: return EventStoryResult.Failure(EventStoryFailureKind.LocalData)
        val status = gateway.refreshDueStory(pet) ?: return EventStoryResult.Failure(EventStoryFailureKind.Network)
        // The open story is read after the refresh, so a story stored by that refresh is already
        // visible here, whatever the status was.
        val open = gateway.openStory(pet.petId)
        return EventStoryResult.Success(
            DueStoryRefresh(status, open?.let { WebScheduledStoryEventSnapshot(webStorySnapshot(it)) }),
        )
    }

    /** Sends one choice; the answered story carries the backend's result. */
    suspend fun choose(execution: ScheduledStoryExecution): EventStoryResult<WebScheduledStoryEventSnapshot> {
        // A null answer, whether refused or failed, is reported as Network.
        val answered = gateway.choose(execution) ?: return EventStoryResult.Failure(EventStoryFailureKind.Network)
        return EventStoryResult.Success(WebScheduledStoryEventSnapshot(webStorySnapshot(answered)))
    }
}

/**
 * Maps a stored story to the page's shape and copies pendingChoice and selectedChoice as they are.
 */
internal fun webStorySnapshot(stored: LocalScheduledStory): WebScheduledStorySnapshot {
    val story = stored.story
    // A result appears only when all four result fields are stored. If any one of them is null,
    // the page sees the story with no result.
    val result = if (
        stored.resultText != null && stored.resultReaction != null &&
        stored.resultConsequence != null && stored.resultExperienceGained != null
    ) {
        WebScheduledStoryResultSnapshot(
            text = stored.resultText,
            reaction = stored.resultReaction,
            consequence = stored.resultConsequence,
            experienceGained = stored.resultExperienceGained,
        )
    } else {
        null
    }
    return WebScheduledStorySnapshot(
        storyId = story.storyId,
        title = story.title,
        text = story.text,
        question = story.question,
        choices = story.choices,
        pendingChoice = stored.pendingChoice,
        selectedChoice = stored.selectedChoice,
        result = result,
    )
}
