package com.galreno.app.core.webview

import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.model.PetDashboardState

/**
 * The signed-in account's event stories: asking the backend for the due story (which is stored
 * before anything shows it), reading the pet's open story, and sending a choice.
 */
interface EventStoryGateway {
    /** Null when the backend or the store failed. */
    suspend fun refreshDueStory(pet: PetDashboardState): DueStoryRefreshStatus?

    /** The pet's newest story that still waits for a choice, or null. */
    suspend fun openStory(petId: String): LocalScheduledStory?

    /** The story as answered by the backend, or null when the choice was refused or failed. */
    suspend fun choose(execution: ScheduledStoryExecution): LocalScheduledStory?
}
