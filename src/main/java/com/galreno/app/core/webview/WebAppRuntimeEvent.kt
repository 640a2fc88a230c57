/*
 * Pairs a string event type with an arbitrary JSON payload, the item type of WebAppRuntime.events.
 */
package com.galreno.app.core.webview

import kotlinx.serialization.json.JsonElement

data class WebAppRuntimeEvent(
    val type: String,
    val payload: JsonElement,
)
