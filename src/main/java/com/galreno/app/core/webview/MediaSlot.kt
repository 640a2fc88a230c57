/*
 * Keys a media value by owner scope and kind; equality compares all three.
 */
package com.galreno.app.core.webview

internal data class MediaSlot(
    val scope: WebMediaOwnerScope,
    val kind: WebMediaKind,
    val value: String
)
