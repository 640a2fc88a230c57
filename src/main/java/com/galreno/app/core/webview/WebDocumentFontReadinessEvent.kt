package com.galreno.app.core.webview

/**
 * Reports whether a document's fonts were ready before the QA timeout, and after how long.
 */
data class WebDocumentFontReadinessEvent(
    val documentGeneration: Long,
    val documentFence: BridgeDocumentFence,
    val ready: Boolean,
    val elapsedMillis: Long,
)
