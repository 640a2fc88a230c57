/*
 * Publishes a share completion payload alongside the given BridgeDocumentFence.
 */
package com.galreno.app.core.webview

internal interface WebTravelShareCompletionPublisher {
    fun publish(documentFence: BridgeDocumentFence, payload: WebTravelShareCompletionPayload)
}
