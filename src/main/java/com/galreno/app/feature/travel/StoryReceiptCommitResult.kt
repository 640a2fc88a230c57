/*
 * Outcome of storing a story reward: new experience with applied travel ids, or failure.
 */
package com.galreno.app.feature.travel

sealed interface StoryReceiptCommitResult {
    data class Committed(
        val experience: Int,
        val appliedTravelIds: Set<String>,
    ) : StoryReceiptCommitResult

    data object Failure : StoryReceiptCommitResult
}
