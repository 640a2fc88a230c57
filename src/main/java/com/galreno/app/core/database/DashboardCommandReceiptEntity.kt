/*
 * Room receipts for dashboard commands, one row per owner and request key.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * A dashboard command already reserved under its request key.
 */
@Entity(
    tableName = "dashboard_command_receipts",
    primaryKeys = ["ownerId", "requestKey"],
    indices = [
        Index(value = ["ownerId", "petId", "createdAtEpochMillis"], name = "index_dashboard_command_owner_pet_created"),
    ],
)
/**
 * A second command under the same owner and request key conflicts with the primary key;
 * payloadFingerprint lets the payload of a reused key be compared without storing the payload text
 * itself.
 */
data class DashboardCommandReceiptEntity(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val commandType: String,
    val payloadFingerprint: String,
    val originFirstSessionStage: String?,
    val food: String?,
    val audioIndex: Int?,
    val reply: String?,
    val explicitPortionsJson: String?,
    val autoAdvanceDelayMillis: Long?,
    val createdAtEpochMillis: Long,
)
