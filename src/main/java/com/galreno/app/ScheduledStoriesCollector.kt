/*
 * Forwards each list emitted by a scheduled-story flow into a Compose state.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.core.database.LocalScheduledStory

import kotlinx.coroutines.flow.FlowCollector

internal class ScheduledStoriesCollector(
    private val scheduledStories: MutableState<List<LocalScheduledStory>>,
) : FlowCollector<List<LocalScheduledStory>> {
    override suspend fun emit(value: List<LocalScheduledStory>) {
        // There is no merging or ordering check, so an empty list clears what readers see.
        scheduledStories.value = value
    }
}
