/*
 * Holds one row per owner and pet with the onboarding stage text, chosen destination and last
 * action key; advanceFirstSession moves the stage only from an expected value.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * The onboarding stage of a pet, stored by FirstSessionStage.storageValue.
 */
@Entity(
    tableName = "first_sessions",
    primaryKeys = ["ownerId", "petId"],
    indices = [
        Index(value = ["ownerId", "stage"], name = "index_first_session_owner_stage"),
    ],
)
data class FirstSessionEntity(
    val ownerId: String,
    val petId: String,
    val stage: String,
    val selectedDestination: String?,
    val lastActionKey: String?,
    val updatedAtEpochMillis: Long,
)
