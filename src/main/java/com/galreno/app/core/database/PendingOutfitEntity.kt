/*
 * Stores accepted outfit changes, one row per owner and request key, while their backend job may
 * still run. The IGNORE insert keeps the first reservation of a request, and three indices serve
 * lookups by pet, by localJobId and by backendJobId.
 */
package com.galreno.app.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * An accepted outfit change waiting for its backend job.
 */
@Entity(
    tableName = "pending_outfits",
    primaryKeys = ["ownerId", "requestKey"],
    indices = [
        Index(value = ["ownerId", "petId"], name = "index_outfit_owner_pet"),
        Index(value = ["ownerId", "localJobId"], name = "index_outfit_owner_local_job"),
        Index(value = ["ownerId", "backendJobId"], name = "index_outfit_owner_backend_job"),
    ],
)
/**
 * backendJobId may be null until a job id is stored. backendState falls back to the column default
 * Pending.
 */
data class PendingOutfitEntity(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val localJobId: String,
    val backendJobId: String?,
    val prompt: String,
    val baseAssetSetId: String,
    val acceptedAtEpochMillis: Long,
    val experienceCost: Int,
    @ColumnInfo(defaultValue = "Pending") val backendState: PendingBackendState,
    val backendErrorCode: String?,
    val preparedDisplayItem: String?,
)
