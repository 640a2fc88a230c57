package com.galreno.app.core.database

/**
 * The pending pet creations that background recovery resumes.
 */
interface PendingCreateStore {
    suspend fun getPendingCreates(ownerId: String): List<LocalPendingCreate>

    /** Stores the create as given, replacing the row under the same request key. */
    suspend fun savePendingCreate(create: LocalPendingCreate)

    /**
     * Stores the generated pet, starts its first session and drops the pending row, all at once;
     * false when no such pending create exists.
     */
    suspend fun completePendingCreate(ownerId: String, requestKey: String, snapshot: OwnedPetSnapshot): Boolean
}
