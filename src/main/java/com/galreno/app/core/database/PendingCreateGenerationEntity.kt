/*
 * Keeps one pet creation per owner and request key, with the answers given so far and the backend
 * job once it is known. PendingCreateGenerationInsertAdapter replaces the whole row on each save,
 * and two indices serve lookups by pet and by backend job.
 */
package com.galreno.app.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * A pet creation the backend is still working on, resumed after a restart.
 */
@Entity(
    tableName = "pending_create_generations",
    primaryKeys = ["ownerId", "requestKey"],
    indices = [
        Index(value = ["ownerId", "petId"], name = "index_create_owner_pet"),
        Index(value = ["ownerId", "backendJobId"], name = "index_create_owner_backend_job"),
    ],
)
/**
 * backendState has the column default Pending, so a row inserted without that column reads back as
 * Pending.
 */
data class PendingCreateGenerationEntity(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val backendJobId: String?,
    val stage: PendingCreateStage,
    val description: String,
    val name: String?,
    val personality: String?,
    val fear: String?,
    val favoriteItem: String?,
    val currentStep: Int,
    val updatedAtEpochMillis: Long,
    @ColumnInfo(defaultValue = "Pending") val backendState: PendingBackendState,
    val backendErrorCode: String?,
)
