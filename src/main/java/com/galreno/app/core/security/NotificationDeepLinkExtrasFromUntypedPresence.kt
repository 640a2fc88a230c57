package com.galreno.app.core.security

// The same bounds the push service applies before it stores a deep-link id.
private const val MaxStoryIdLength = 96
private const val MaxRequestKeyLength = 128
private const val MaxProactiveNotificationIdLength = 128

/**
 * Types the raw bundle values. Keys left out are absent; an absent key is no error, while a present
 * one must be readable and hold a non-blank string within its bound.
 */
fun notificationDeepLinkExtrasFromUntypedPresence(
    storyPresent: Boolean,
    storyValue: Any? = null,
    storyReadable: Boolean = true,
    travelPresent: Boolean = false,
    travelValue: Any? = null,
    travelReadable: Boolean = true,
    proactivePresent: Boolean = false,
    proactiveValue: Any? = null,
    proactiveReadable: Boolean = true,
): NotificationDeepLinkExtras {
    val story = typedExtra(storyPresent, storyValue, storyReadable, MaxStoryIdLength)
    val travel = typedExtra(travelPresent, travelValue, travelReadable, MaxRequestKeyLength)
    val proactive = typedExtra(
        proactivePresent,
        proactiveValue,
        proactiveReadable,
        MaxProactiveNotificationIdLength,
    )
    val rejected = (storyPresent && story == null) ||
        (travelPresent && travel == null) ||
        (proactivePresent && proactive == null)
    return if (rejected) {
        NotificationDeepLinkExtras(rejected = true)
    } else {
        NotificationDeepLinkExtras(
            storyId = story,
            travelRequestKey = travel,
            proactiveNotificationId = proactive,
        )
    }
}

private fun typedExtra(present: Boolean, value: Any?, readable: Boolean, maxLength: Int): String? {
    if (!present || !readable) return null
    val text = value as? String ?: return null
    return text.takeIf { it.isNotBlank() && it.length <= maxLength }
}
