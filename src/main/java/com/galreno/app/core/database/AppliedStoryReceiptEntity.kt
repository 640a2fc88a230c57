package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * Stat changes already granted for one story part; the unique travel/part index stops a second grant.
 */
@Entity(
    tableName = "applied_story_receipts",
    primaryKeys = ["ownerId", "receiptKey"],
    indices = [
        Index(value = ["ownerId", "travelId", "partKey"], name = "index_story_owner_travel_part", unique = true),
        Index(value = ["ownerId", "petId"], name = "index_story_owner_pet"),
    ],
)
data class AppliedStoryReceiptEntity(
    val ownerId: String,
    val petId: String,
    val receiptKey: String,
    val travelId: String,
    val partKey: String,
    val experienceDelta: Int,
    val hungerDelta: Int,
    val happinessDelta: Int,
    val energyDelta: Int,
    val appliedAtEpochMillis: Long,
)
