package com.galreno.app.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One state row per owner and pet pair. Summary, profile and the last-* timestamps may be null;
 * proactiveLogJson and updatedAtEpochMillis are always set.
 */
@Entity(tableName = "pet_memory_states", primaryKeys = ["owner_id", "pet_id"])
data class PetMemoryStateEntity(
    @ColumnInfo(name = "owner_id") val ownerId: String,
    @ColumnInfo(name = "pet_id") val petId: String,
    val summary: String?,
    @ColumnInfo(name = "user_profile") val userProfile: String?,
    @ColumnInfo(name = "last_extraction_at_epoch_millis") val lastExtractionAtEpochMillis: Long?,
    @ColumnInfo(name = "last_consolidation_at_epoch_millis") val lastConsolidationAtEpochMillis: Long?,
    @ColumnInfo(name = "last_proactive_at_epoch_millis") val lastProactiveAtEpochMillis: Long?,
    @ColumnInfo(name = "proactive_log_json") val proactiveLogJson: String,
    @ColumnInfo(name = "updated_at_epoch_millis") val updatedAtEpochMillis: Long,
)
