package com.galreno.app.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * An outfit already applied to the pet, so a replay applies nothing twice.
 */
@Entity(
    tableName = "applied_outfit_receipts",
    primaryKeys = ["ownerId", "requestKey"],
    indices = [
        Index(value = ["ownerId", "petId"], name = "index_applied_outfit_owner_pet"),
    ],
)
data class AppliedOutfitReceiptEntity(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val assetSetId: String,
    @ColumnInfo(defaultValue = "") val displayItem: String,
    val appliedAtEpochMillis: Long,
    val notifiedAtEpochMillis: Long?,
)
