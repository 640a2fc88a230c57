package com.galreno.app.core.database

/**
 * What account startup and pet saving need from the local store.
 */
interface OwnerRecoveryStore {
    suspend fun loadOwnerRecovery(ownerId: String): OwnerRecovery

    /** Writes the snapshot unless a newer asset set replaced the stored one; false when refused. */
    suspend fun replacePetSnapshotIfAssetCurrent(snapshot: OwnedPetSnapshot): Boolean
}
