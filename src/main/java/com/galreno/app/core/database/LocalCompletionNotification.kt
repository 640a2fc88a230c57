package com.galreno.app.core.database

/**
 * One notification to show. stableKey identifies it per owner and kind, so the same event is never
 * queued twice; storyId and requestId point a tap at a story or a travel video.
 */
data class LocalCompletionNotification(
    val kind: LocalNotificationKind,
    val stableKey: String,
    val title: String,
    val message: String,
    val storyId: String? = null,
    val requestId: String? = null,
)
