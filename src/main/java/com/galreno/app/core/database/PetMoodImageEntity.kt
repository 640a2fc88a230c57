package com.galreno.app.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * One URL per owner, pet, stage and mood; the extra index serves lookups by owner and pet alone.
 */
@Entity(
    tableName = "pet_mood_images",
    primaryKeys = ["owner_id", "pet_id", "stage", "mood"],
    indices = [Index("owner_id", "pet_id")],
)
data class PetMoodImageEntity(
    @ColumnInfo(name = "owner_id") val ownerId: String,
    @ColumnInfo(name = "pet_id") val petId: String,
    val stage: String,
    val mood: String,
    val url: String,
)
