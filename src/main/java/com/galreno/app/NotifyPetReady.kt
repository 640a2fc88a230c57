/*
 * Posts a pet-ready notification for a finished pending generation and schedules create sync,
 * returning the Boolean from the notification call.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.MainActivity.Companion.enqueueAndDispatchNotification
import com.galreno.app.core.background.CreateSyncScheduler
import com.galreno.app.core.background.petReadyNotification
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.Session
import com.galreno.app.feature.create.PendingPetGeneration

internal suspend fun notifyPetReady(
    inMemorySession: MutableState<Session?>,
    activity: MainActivity,
    petRepository: PetLocalRepository,
    pending: PendingPetGeneration,
): Boolean {
    // With no in-memory session, returns false before notifying or scheduling anything.
    val session = inMemorySession.value ?: return false
    val enqueued =
        enqueueAndDispatchNotification(
            repository = petRepository,
            activity = activity,
            accountId = session.accountId,
            petId = pending.petId,
            notification = petReadyNotification(pending.requestKey),
        )
    // Scheduled whenever a session exists, whether or not enqueued is true.
    CreateSyncScheduler.enqueue(activity.applicationContext)
    return enqueued
}
