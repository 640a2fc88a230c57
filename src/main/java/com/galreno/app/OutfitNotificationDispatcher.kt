/*
 * Reports a failed manual Outfit generation for one pet and then asks for a completion sync. The
 * invoke method builds the failure notification from the request key and passes it to the
 * MainActivity enqueue-and-dispatch helper under the session's account. It then enqueues
 * CompletionSyncScheduler rather than the create scheduler.
 */
package com.galreno.app

import com.galreno.app.core.background.CompletionSyncScheduler
import com.galreno.app.core.background.ManualGenerationKind
import com.galreno.app.core.background.manualGenerationFailedNotification
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.Session

internal class OutfitNotificationDispatcher(
    private val session: Session,
    private val activity: MainActivity,
    private val petRepository: PetLocalRepository,
) {
    // Reports a failed manual outfit generation, then schedules the completion sync.
    suspend operator fun invoke(petId: String, requestKey: String) {
        val accountId = session.accountId
        val notification = manualGenerationFailedNotification(
            kind = ManualGenerationKind.Outfit,
            requestKey = requestKey,
        )
        MainActivity.enqueueAndDispatchNotification(
            repository = petRepository,
            activity = activity,
            accountId = accountId,
            petId = petId,
            notification = notification,
        )
        // Runs only after the notification call returns, so a failure there means no completion
        // sync is enqueued.
        CompletionSyncScheduler.enqueue(activity.applicationContext)
    }
}
