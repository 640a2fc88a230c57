/*
 * Finishes the onboarding bat story by recording a finish receipt in the first-session store. It
 * then reports whether the travel result counts as consumed.
 */
package com.galreno.app.feature.travel

import com.galreno.app.core.database.FirstSessionMutationResult
import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.database.FirstSessionStore

internal class DurableOnboardingBatFinishAdapter(
    private val ownerId: String,
    private val petId: String,
    private val store: FirstSessionStore,
    private val nowEpochMillis: () -> Long = System::currentTimeMillis,
) : TravelResultConsumptionAdapter {
    override suspend fun consume(result: InteractiveTravelStoryResult): Boolean {
        val consumed = store.finishFirstSessionBat(
            ownerId = ownerId,
            petId = petId,
            finishKey = "finish-${result.travelId}".take(160),
            recordedAt = nowEpochMillis(),
        ) is FirstSessionMutationResult.Applied
        // A finish that was not applied still counts when the session already waits for its
        // completion message.
        return consumed || store.getFirstSession(ownerId, petId)?.stage ==
            FirstSessionStage.AwaitingCompletionMessage
    }
}
