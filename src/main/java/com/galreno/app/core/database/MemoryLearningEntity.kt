/*
 * Stores observations that wait for consolidation, one row per owner, pet and learning id.
 * captureLearning reads a pet's rows and either bumps a pending row with the same patternKey or
 * upserts a new one.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * An observation that may become a memory once consolidated.
 */
@Entity(
    tableName = "memory_learnings",
    primaryKeys = ["ownerId", "petId", "learningId"],
    indices = [
        Index(value = ["ownerId", "petId", "status"], name = "index_learning_owner_pet_status"),
    ],
)
/**
 * recurrenceCount starts at 1 and grows by one each time captureLearning sees the same pending
 * patternKey again. confidence and importance are kept between 0 and 1.
 */
data class MemoryLearningEntity(
    val ownerId: String,
    val petId: String,
    val learningId: String,
    val status: String,
    val observation: String,
    val patternKey: String?,
    val kind: String?,
    val confidence: Double,
    val importance: Double,
    val recurrenceCount: Int,
    val firstSeenAtEpochMillis: Long,
    val lastSeenAtEpochMillis: Long,
    val occurredAtEpochMillis: Long?,
    val dueAtEpochMillis: Long?,
)
