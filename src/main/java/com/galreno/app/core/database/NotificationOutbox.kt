package com.galreno.app.core.database

/**
 * Queues local notifications until they are shown.
 */
interface NotificationOutbox {
    /** False when a notification of this kind and stable key was already queued for the owner. */
    suspend fun enqueueNotification(
        ownerId: String,
        petId: String,
        notification: LocalCompletionNotification,
        createdAtEpochMillis: Long,
    ): Boolean
}
