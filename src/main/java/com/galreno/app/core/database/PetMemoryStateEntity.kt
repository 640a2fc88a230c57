/*
 * Room table that holds one memory-state row per owner and pet, keyed on both ids. It stores an
 * optional summary, an optional profile and last-run timestamps.
 */
package com.galreno.app.core.database

import androidx.room.Entity

@Entity(
    tableName = "pet_memory_state",
    primaryKeys = ["ownerId", "petId"],
)
data class PetMemoryStateEntity(
    val ownerId: String,
    val petId: String,
    val summary: String?,
    val userProfile: String?,
    val lastExtractionAtEpochMillis: Long?,
    val lastConsolidationAtEpochMillis: Long?,
    val lastProactiveAtEpochMillis: Long?,
    val proactiveLogJson: String,
    val updatedAtEpochMillis: Long,
)
