/*
 * Reports a failed manual create generation for one pet through the activity's notification
 * pipeline, then asks CreateSyncScheduler for another create sync.
 */
package com.galreno.app

import com.galreno.app.MainActivity.Companion.enqueueAndDispatchNotification
import com.galreno.app.core.background.CreateSyncScheduler
import com.galreno.app.core.background.ManualGenerationKind
import com.galreno.app.core.background.manualGenerationFailedNotification
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.Session

internal suspend fun notifyCreateGenerationFailed(activity: MainActivity, petRepository: PetLocalRepository, session: Session, petId: String, requestKey: String) {
    enqueueAndDispatchNotification(
        repository = petRepository,
        activity = activity,
        accountId = session.accountId,
        petId = petId,
        notification = manualGenerationFailedNotification(ManualGenerationKind.Create, requestKey),
    )
    // Runs only after the notification call returns, whatever that call yields; if it throws, no
    // sync is enqueued.
    CreateSyncScheduler.enqueue(activity.applicationContext)
}
