/*
 * Immutable pair of document generation and fence values, one before and one after renderer
 * replacement.
 */
package com.galreno.app.core.webview

data class WebRendererReplacementEvent(
    val previousDocumentGeneration: Long,
    val replacementDocumentGeneration: Long,
    val previousDocumentFence: BridgeDocumentFence,
    val replacementDocumentFence: BridgeDocumentFence,
)
