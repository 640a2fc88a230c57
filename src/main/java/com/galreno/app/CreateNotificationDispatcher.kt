/*
 * Reports a failed manual Create generation for one pet and then asks for a create sync. The
 * invoke method builds the failure notification from the request key and hands it to the
 * MainActivity enqueue-and-dispatch helper under the session's account. Only after that does it
 * enqueue CreateSyncScheduler with the activity's application context.
 */
package com.galreno.app

import com.galreno.app.core.background.CreateSyncScheduler
import com.galreno.app.core.background.ManualGenerationKind
import com.galreno.app.core.background.manualGenerationFailedNotification
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.Session

internal class CreateNotificationDispatcher(
    private val session: Session,
    private val activity: MainActivity,
    private val petRepository: PetLocalRepository,
) {
    // Reports a failed manual create generation, then schedules the create sync.
    suspend operator fun invoke(petId: String, requestKey: String) {
        val accountId = session.accountId
        val notification = manualGenerationFailedNotification(
            kind = ManualGenerationKind.Create,
            requestKey = requestKey,
        )
        MainActivity.enqueueAndDispatchNotification(
            repository = petRepository,
            activity = activity,
            accountId = accountId,
            petId = petId,
            notification = notification,
        )
        // Runs only after the notification call returns, so an exception thrown there leaves the
        // create sync unscheduled.
        CreateSyncScheduler.enqueue(activity.applicationContext)
    }
}
