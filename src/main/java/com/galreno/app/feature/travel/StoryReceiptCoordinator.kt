package com.galreno.app.feature.travel

/**
 * Stores the reward of a resolved story choice when the choice adapter has not already done so.
 */
fun interface StoryReceiptCoordinator {
    suspend fun commit(
        request: PendingTravelStoryChoice,
        result: InteractiveTravelStoryResult,
    ): StoryReceiptCommitResult
}
