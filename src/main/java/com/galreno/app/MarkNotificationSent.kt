/*
 * Marks one completion notification as sent for an owner in the local pet repository, stamping it
 * with the current time.
 */
package com.galreno.app

import com.galreno.app.core.database.LocalCompletionNotification
import com.galreno.app.core.database.PetLocalRepository

internal class MarkNotificationSent(
    private val repository: PetLocalRepository,
) {
    suspend operator fun invoke(
        ownerId: String,
        notification: LocalCompletionNotification,
    ) {
        repository.markNotificationSent(
            ownerId = ownerId,
            notification = notification,
            sentAtMillis = System.currentTimeMillis(),
        )
    }
}
