package com.galreno.app.core.security

/** Where a notification tap lands in the web front end; Dashboard when nothing else matches. */
sealed interface NotificationDeepLinkDestination {
    data object Dashboard : NotificationDeepLinkDestination

    data class Story(val storyId: String) : NotificationDeepLinkDestination

    data class Travel(val requestKey: String) : NotificationDeepLinkDestination
}
