/*
 * Outcome of fetching a pet's due story; Pending means none was returned but one is flagged.
 */
package com.galreno.app.feature.travel

import com.galreno.app.core.model.ScheduledStory
import com.galreno.app.core.network.FeatureFailure

internal sealed interface ScheduledStoryDueResult {
    data class Saved(
        val story: ScheduledStory,
    ) : ScheduledStoryDueResult

    data object NotDue : ScheduledStoryDueResult

    data object Pending : ScheduledStoryDueResult

    /**
     * Also covers a returned story for another pet or without four choices.
     */
    data class Failure(
        val failure: FeatureFailure,
    ) : ScheduledStoryDueResult
}
