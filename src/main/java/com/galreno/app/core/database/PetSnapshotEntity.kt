/*
 * Room row for one pet, keyed by owner and pet id together, so the same petId under two owners
 * gives two rows. The repository stops decaying a pet once diedAtEpochMillis is set.
 */
package com.galreno.app.core.database

import androidx.room.Entity

/**
 * One stored pet per owner: its dashboard state, media, and the tick times stat decay counts from.
 */
@Entity(
    tableName = "pet_snapshots",
    primaryKeys = ["ownerId", "petId"],
)
/**
 * Each stat has its own tick, so decaying one stat never moves another stat's tick. writeSnapshot
 * hands the stored row to toEntity when it replaces a pet.
 */
data class PetSnapshotEntity(
    val ownerId: String,
    val petId: String,
    val assetSetId: String,
    val description: String,
    val name: String,
    val stage: String,
    val stageLabel: String,
    val mood: String,
    val experience: Int,
    val hunger: Int,
    val happiness: Int,
    val energy: Int,
    val message: String,
    val petTapProgress: Int,
    val generatedAt: String?,
    val videoUrl: String?,
    val sadVideoUrl: String?,
    val happyVideoUrl: String?,
    val blinkImageUrl: String?,
    val spriteSheetUrl: String?,
    val characterBibleJson: String?,
    val hungerTickAtEpochMillis: Long,
    val happinessTickAtEpochMillis: Long,
    val energyTickAtEpochMillis: Long,
    val updatedAtEpochMillis: Long,
    val personality: String?,
    val fear: String?,
    val favoriteItem: String?,
    val diedAtEpochMillis: Long?,
)
