/*
 * Outcome of checking and storing a scheduled story choice before it is sent, or a protocol
 * failure.
 */
package com.galreno.app.feature.travel

import com.galreno.app.core.network.FeatureFailure

internal sealed interface ScheduledStoryChoicePreparationResult {
    /**
     * The key is reused when the same pending choice is repeated.
     */
    data class Prepared(
        val requestKey: String,
        val choice: String,
    ) : ScheduledStoryChoicePreparationResult

    data class Failure(
        val failure: FeatureFailure,
    ) : ScheduledStoryChoicePreparationResult
}
