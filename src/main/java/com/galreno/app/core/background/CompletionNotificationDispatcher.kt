package com.galreno.app.core.background

import com.galreno.app.core.database.LocalCompletionNotification
import kotlin.coroutines.cancellation.CancellationException

/**
 * Delivers the outbox: every unnotified notification of the owner (and pet, when given) is posted
 * once, in outbox order, and marked sent right after it is shown. The server, when an acknowledger
 * is given, learns which ones were consumed.
 */
class CompletionNotificationDispatcher(
    private val permissionGranted: () -> Boolean,
    private val unnotified: suspend (ownerId: String, petId: String?) -> List<LocalCompletionNotification>,
    private val emitter: AndroidLocalNotificationEmitter,
    private val markSent: suspend (ownerId: String, notification: LocalCompletionNotification) -> Unit,
    private val acknowledgeConsumedNotifications: ServerPushOutboxAcknowledger? = null,
) {
    /**
     * Without permission nothing is read or marked. A notification that could not be shown or
     * marked stops the run with Retry; those already marked stay marked.
     */
    suspend fun dispatch(ownerId: String, petId: String? = null): CompletionNotificationDispatchResult {
        if (!permissionGranted()) return CompletionNotificationDispatchResult.PermissionBlocked
        val consumed = mutableListOf<LocalCompletionNotification>()
        val complete = try {
            unnotified(ownerId, petId).all { notification ->
                emitter.emit(notification).also { shown ->
                    if (shown) {
                        markSent(ownerId, notification)
                        consumed += notification
                    }
                }
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            false
        }
        val acknowledged = consumed.isEmpty() ||
            acknowledgeConsumedNotifications?.acknowledge(consumed) ?: true
        return if (complete && acknowledged) {
            CompletionNotificationDispatchResult.Complete
        } else {
            CompletionNotificationDispatchResult.Retry
        }
    }
}
