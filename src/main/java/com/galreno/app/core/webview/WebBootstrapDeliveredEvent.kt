/*
 * An immutable record of one bootstrap delivery, naming its document by generation, fence, id and
 * bridge session.
 */
package com.galreno.app.core.webview

data class WebBootstrapDeliveredEvent(
    val documentGeneration: Long,
    val documentFence: BridgeDocumentFence,
    val documentId: String,
    val bridgeSessionId: String,
)
