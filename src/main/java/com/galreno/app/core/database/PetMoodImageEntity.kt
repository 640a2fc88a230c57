/*
 * Room table that maps each owner, pet, stage and mood combination to one image URL. It has a
 * secondary index on owner and pet.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "pet_mood_images",
    primaryKeys = ["ownerId", "petId", "stage", "mood"],
    indices = [
        Index(value = ["ownerId", "petId"], name = "index_media_owner_pet"),
    ],
)
data class PetMoodImageEntity(
    val ownerId: String,
    val petId: String,
    val stage: String,
    val mood: String,
    val url: String,
)
