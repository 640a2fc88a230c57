/*
 * Room row for a finished travel video, keyed by ownerId and requestKey, so each request stores
 * one video per owner. Two indexes serve lookups by owner and pet, and by owner and backend job
 * id.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * A finished travel video of a pet.
 */
@Entity(
    tableName = "travel_video_assets",
    primaryKeys = ["ownerId", "requestKey"],
    indices = [
        Index(value = ["ownerId", "petId"], name = "index_travel_asset_owner_pet"),
        Index(value = ["ownerId", "backendJobId"], name = "index_travel_asset_owner_job"),
    ],
)
/**
 * videoUrl and completedAtEpochMillis are non-null, so a row can only hold a finished video.
 * consumedAt and notifiedAt are nullable epoch-millis marks.
 */
data class TravelVideoAssetEntity(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val backendJobId: String,
    val prompt: String,
    val title: String?,
    val scenario: String?,
    val imageUrl: String?,
    val videoUrl: String,
    val completedAtEpochMillis: Long,
    val consumedAtEpochMillis: Long?,
    val notifiedAtEpochMillis: Long?,
)
