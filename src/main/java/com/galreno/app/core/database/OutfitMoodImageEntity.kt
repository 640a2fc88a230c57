package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * Mood images of a finished outfit job, keyed by its request.
 */
@Entity(
    tableName = "outfit_mood_images",
    primaryKeys = ["ownerId", "requestKey", "stage", "mood"],
    indices = [
        Index(value = ["ownerId", "requestKey"], name = "index_outfit_image_owner_request"),
    ],
)
data class OutfitMoodImageEntity(
    val ownerId: String,
    val requestKey: String,
    val stage: String,
    val mood: String,
    val url: String,
)
