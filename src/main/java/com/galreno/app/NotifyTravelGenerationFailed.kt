/*
 * Reports a failed travel generation by enqueuing and dispatching a manual-generation failure
 * notification for the pet, then enqueuing a completion sync.
 */
package com.galreno.app

import com.galreno.app.MainActivity.Companion.enqueueAndDispatchNotification
import com.galreno.app.core.background.CompletionSyncScheduler
import com.galreno.app.core.background.ManualGenerationKind
import com.galreno.app.core.background.manualGenerationFailedNotification
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.Session

internal suspend fun notifyTravelGenerationFailed(
    session: Session,
    activity: MainActivity,
    petRepository: PetLocalRepository,
    petId: String,
    requestKey: String,
) {
    // requestKey keys the notification and its travel link, tying the failure to this travel request.
    val accountId = session.accountId
    // The notification is handled before the sync is scheduled, so an exception here means no sync
    // is enqueued.
    enqueueAndDispatchNotification(
        repository = petRepository,
        activity = activity,
        accountId = accountId,
        petId = petId,
        notification = manualGenerationFailedNotification(
            kind = ManualGenerationKind.Travel,
            requestKey = requestKey,
        ),
    )
    // The sync is enqueued with the application context rather than the activity itself.
    CompletionSyncScheduler.enqueue(activity.applicationContext)
}
