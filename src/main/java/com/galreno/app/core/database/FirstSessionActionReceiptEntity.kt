package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * An onboarding action already applied, so a repeated action key replays.
 */
@Entity(
    tableName = "first_session_action_receipts",
    primaryKeys = ["ownerId", "petId", "actionKey"],
    indices = [
        Index(value = ["ownerId", "petId"], name = "index_first_session_action_owner_pet"),
    ],
)
data class FirstSessionActionReceiptEntity(
    val ownerId: String,
    val petId: String,
    val actionKey: String,
    val actionKind: String,
    val appliedAtEpochMillis: Long,
)
