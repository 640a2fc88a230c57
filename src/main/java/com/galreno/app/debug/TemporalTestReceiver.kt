/*
 * Handles two debug broadcasts: one enqueues the completion sync, and the other sends pending
 * local notifications for a given owner and pet. For the second, goAsync keeps the broadcast alive
 * while a coroutine on the IO dispatcher builds the database and wires a repository into the
 * dispatcher. The finally block closes the database and then finishes the pending result, even
 * when dispatch throws.
 */
package com.galreno.app.debug

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galreno.app.core.background.AndroidLocalNotificationEmitter
import com.galreno.app.core.background.CompletionNotificationDispatcher
import com.galreno.app.core.background.CompletionSyncScheduler
import com.galreno.app.core.background.notificationsAllowed
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.PetLocalRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class TemporalTestReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ActionRunTemporalSync -> CompletionSyncScheduler.enqueue(context.applicationContext)
            ActionDispatchLocalNotifications -> {
                // If either extra is missing, the broadcast does nothing; returning here, before
                // goAsync, leaves no pending result open.
                val ownerId = intent.getStringExtra(ExtraOwnerId) ?: return
                val petId = intent.getStringExtra(ExtraPetId) ?: return
                // The pending result has to be finished once, which the finally block below does.
                val pendingResult = goAsync()
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    // A new database instance is built for each broadcast and is owned by this
                    // coroutine, so it is closed below.
                    val database = GalrenoDatabase.build(context.applicationContext)
                    try {
                        val repository = PetLocalRepository(database)
                        CompletionNotificationDispatcher(
                            permissionGranted = { context.applicationContext.notificationsAllowed() },
                            unnotified = repository::getUnnotifiedNotifications,
                            emitter = AndroidLocalNotificationEmitter(context.applicationContext),
                            markSent = { owner, notification ->
                                repository.markNotificationSent(
                                    owner,
                                    notification,
                                    System.currentTimeMillis(),
                                )
                            },
                        ).dispatch(ownerId = ownerId, petId = petId)
                    } finally {
                        database.close()
                        pendingResult.finish()
                    }
                }
            }
        }
    }
}
