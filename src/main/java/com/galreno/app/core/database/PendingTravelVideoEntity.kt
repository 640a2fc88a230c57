/*
 * Stores accepted travel video requests, one row per owner and request key, while the backend may
 * still be making the video. The IGNORE insert keeps the first row of a replayed request, and
 * three indices serve lookups by pet, by localJobId and by backendJobId.
 */
package com.galreno.app.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * An accepted travel video waiting for its backend job.
 */
@Entity(
    tableName = "pending_travel_videos",
    primaryKeys = ["ownerId", "requestKey"],
    indices = [
        Index(value = ["ownerId", "petId"], name = "index_travel_owner_pet"),
        Index(value = ["ownerId", "localJobId"], name = "index_travel_owner_local_job"),
        Index(value = ["ownerId", "backendJobId"], name = "index_travel_owner_backend_job"),
    ],
)
/**
 * backendState falls back to the column default Pending.
 */
data class PendingTravelVideoEntity(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val localJobId: String,
    val backendJobId: String?,
    val prompt: String,
    val acceptedAtEpochMillis: Long,
    @ColumnInfo(defaultValue = "Pending") val backendState: PendingBackendState,
    val backendErrorCode: String?,
)
