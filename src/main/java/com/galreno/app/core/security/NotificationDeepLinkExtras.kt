package com.galreno.app.core.security

/**
 * The notification deep-link extras after typing: each value is a usable id or null. A present
 * extra that could not be read, was not a string, was blank or was too long sets rejected, and a
 * rejected set opens no deep link.
 */
data class NotificationDeepLinkExtras(
    val storyId: String? = null,
    val travelRequestKey: String? = null,
    val proactiveNotificationId: String? = null,
    val rejected: Boolean = false,
)
