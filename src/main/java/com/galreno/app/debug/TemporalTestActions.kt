package com.galreno.app.debug

/**
 * Debug-only broadcast actions handled by [TemporalTestReceiver]:
 *
 * - [ActionRunTemporalSync]: enqueues [CompletionSyncScheduler].
 * - [ActionDispatchLocalNotifications]: runs [CompletionNotificationDispatcher]
 *   for the owner and pet passed in [ExtraOwnerId] and [ExtraPetId].
 */
internal const val ActionRunTemporalSync = "com.galreno.app.debug.RUN_TEMPORAL_SYNC"
internal const val ActionDispatchLocalNotifications = "com.galreno.app.debug.DISPATCH_LOCAL_NOTIFICATIONS"
/**
 * Both extras are required; a dispatch broadcast lacking either one is ignored by the receiver.
 */
internal const val ExtraOwnerId = "ownerId"
internal const val ExtraPetId = "petId"
