/*
 * Room row for a message the pet sent unprompted, keyed by owner, pet and a random id, so each
 * save adds a row.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * A message the pet sent unprompted; memoryIdsJson lists the memories it used.
 */
@Entity(
    tableName = "proactive_notifications",
    primaryKeys = ["ownerId", "petId", "notificationId"],
    indices = [
        Index(value = ["ownerId", "petId", "notifiedAtEpochMillis"], name = "index_proactive_owner_pet_notified"),
    ],
)
/**
 * notifiedAtEpochMillis stays null until the message is marked as shown. The index covers owner,
 * pet and that column.
 */
data class ProactiveNotificationEntity(
    val ownerId: String,
    val petId: String,
    val notificationId: String,
    val reply: String,
    val memoryIdsJson: String,
    val createdAtEpochMillis: Long,
    val notifiedAtEpochMillis: Long?,
)
