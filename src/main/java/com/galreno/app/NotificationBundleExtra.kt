package com.galreno.app

/**
 * A null value means absent, unreadable or stored null; present and readable tell these apart.
 */
internal data class NotificationBundleExtra(
    val present: Boolean,
    val value: Any? = null,
    val readable: Boolean = true
)
