/*
 * Records the media that one finished outfit job produced, one row per owner and request key. The
 * owner-pet index serves lookups of a pet's outcomes, and the owner-backendJobId index serves
 * lookups by job.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * The media set a finished outfit job produced.
 */
@Entity(
    tableName = "outfit_media_outcomes",
    primaryKeys = ["ownerId", "requestKey"],
    indices = [
        Index(value = ["ownerId", "petId"], name = "index_outfit_outcome_owner_pet"),
        Index(value = ["ownerId", "backendJobId"], name = "index_outfit_outcome_owner_job"),
    ],
)
/**
 * backendJobId and assetSetId are required here, unlike in PendingOutfitEntity, where backendJobId
 * may still be null. Any of the URLs may be absent.
 */
data class OutfitMediaOutcomeEntity(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val backendJobId: String,
    val displayItem: String,
    val assetSetId: String,
    val generatedAt: String?,
    val videoUrl: String?,
    val sadVideoUrl: String?,
    val happyVideoUrl: String?,
    val blinkImageUrl: String?,
    val spriteSheetUrl: String?,
    val characterBibleJson: String?,
    val completedAtEpochMillis: Long,
)
