package com.galreno.app.core.webview

/** Identifies one materialization: the same source and kind share a single verified file. */
data class MediaWorkKey(
    val sourceUrl: String,
    val kind: WebMediaKind,
)
