package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

/**
 * Window insets in CSS pixels, so the page can pad its content away from bars and cutouts.
 */
@Serializable
data class WebSafeAreaSnapshot(
    val top: Int = 0,
    val right: Int = 0,
    val bottom: Int = 0,
    val left: Int = 0,
)
