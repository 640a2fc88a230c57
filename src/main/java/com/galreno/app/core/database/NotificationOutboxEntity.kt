/*
 * Holds queued local notifications. The key on owner, kind and stableKey lets the IGNORE insert in
 * NotificationOutboxInsertAdapter drop repeats. The owner-pet index ends with
 * notifiedAtEpochMillis and createdAtEpochMillis, so a pet's rows can be looked up by delivery
 * time and then creation time.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * A local notification waiting for delivery, one per owner, kind and stable key.
 */
@Entity(
    tableName = "notification_outbox",
    primaryKeys = ["ownerId", "kind", "stableKey"],
    indices = [
        Index(value = ["ownerId", "petId", "notifiedAtEpochMillis", "createdAtEpochMillis"], name = "index_notification_outbox_owner_pet_pending"),
    ],
)
data class NotificationOutboxEntity(
    val ownerId: String,
    val petId: String,
    val kind: String,
    val stableKey: String,
    val title: String,
    val body: String,
    val storyId: String?,
    val travelRequestKey: String?,
    val createdAtEpochMillis: Long,
    val notifiedAtEpochMillis: Long?,
)
