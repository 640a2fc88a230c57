/*
 * Returns an owner's completion notifications that are not yet notified, read from the local pet
 * repository, with an optional pet filter.
 */
package com.galreno.app

import com.galreno.app.core.database.LocalCompletionNotification
import com.galreno.app.core.database.PetLocalRepository

internal class UnnotifiedNotificationsQuery(
    private val repository: PetLocalRepository,
) {
    suspend operator fun invoke(
        ownerId: String,
        petId: String?,
    ): List<LocalCompletionNotification> =
        repository.getUnnotifiedNotifications(
            ownerId = ownerId,
            petId = petId,
        )
}
