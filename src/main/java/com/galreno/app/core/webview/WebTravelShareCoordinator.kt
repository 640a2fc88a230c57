package com.galreno.app.core.webview

/**
 * Encodes the payload with the bridge's shared JSON settings, not a default Json instance.
 */
fun webTravelShareCompletedEvent(
    payload: WebTravelShareCompletionPayload
): WebAppRuntimeEvent = WebAppRuntimeEvent(
    name = "travelShareCompleted",
    payload = BridgeCodec.json.encodeToJsonElement(
        WebTravelShareCompletionPayload.serializer(),
        payload
    )
)
