/*
 * Room row for one remembered fact, keyed by ownerId, petId and memoryId. There are two indexes,
 * each led by owner and pet. One is on normalizedKey and finds a pet's memory by its key. The
 * other is on dueAtEpochMillis and orders or filters memories by due time.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * A fact the pet remembers about its owner.
 */
@Entity(
    tableName = "user_memories",
    primaryKeys = ["ownerId", "petId", "memoryId"],
    indices = [
        Index(value = ["ownerId", "petId", "normalizedKey"], name = "index_memory_owner_pet_key"),
        Index(value = ["ownerId", "petId", "dueAtEpochMillis"], name = "index_memory_owner_pet_due"),
    ],
)
/**
 * Every time column is in epoch millis, and the nullable ones may be absent. Tags are kept as a
 * single JSON string in tagsJson. Confidence and importance are doubles.
 */
data class UserMemoryEntity(
    val ownerId: String,
    val petId: String,
    val memoryId: String,
    val kind: String,
    val text: String,
    val normalizedKey: String,
    val confidence: Double,
    val importance: Double,
    val memoryClass: String,
    val recordedAtEpochMillis: Long,
    val occurredAtEpochMillis: Long?,
    val dueAtEpochMillis: Long?,
    val expiresAtEpochMillis: Long?,
    val lastMentionedAtEpochMillis: Long?,
    val mentionCount: Int,
    val tagsJson: String,
    val updatedAtEpochMillis: Long,
)
