package com.galreno.app.core.database

/**
 * The onboarding steps the bat-help travel adapters apply; each is idempotent per key.
 */
interface FirstSessionStore {
    suspend fun commitFirstSessionBatChoice(
        ownerId: String,
        petId: String,
        requestKey: String,
        recordedAt: Long,
    ): FirstSessionMutationResult

    suspend fun finishFirstSessionBat(
        ownerId: String,
        petId: String,
        finishKey: String,
        recordedAt: Long,
    ): FirstSessionMutationResult

    suspend fun getFirstSession(ownerId: String, petId: String): LocalFirstSession?
}
