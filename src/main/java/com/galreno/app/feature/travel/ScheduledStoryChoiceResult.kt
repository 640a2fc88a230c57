package com.galreno.app.feature.travel

import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.network.FeatureFailure

/**
 * Chosen holds the stored story with the backend's result; Failure leaves the story answerable.
 */
internal sealed interface ScheduledStoryChoiceResult {
    data class Chosen(
        val story: LocalScheduledStory,
    ) : ScheduledStoryChoiceResult

    data class Failure(
        val failure: FeatureFailure,
    ) : ScheduledStoryChoiceResult
}
