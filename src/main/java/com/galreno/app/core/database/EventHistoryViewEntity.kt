package com.galreno.app.core.database

import androidx.room.Entity

/**
 * When the owner last looked at the pet's event history.
 */
@Entity(
    tableName = "event_history_views",
    primaryKeys = ["ownerId", "petId"],
)
data class EventHistoryViewEntity(
    val ownerId: String,
    val petId: String,
    val lastViewedAtEpochMillis: Long,
)
