package com.galreno.app.core.webview

private data class MediaSlot(
    val scope: WebMediaOwnerScope,
    val kind: WebMediaKind,
    val value: String
)
