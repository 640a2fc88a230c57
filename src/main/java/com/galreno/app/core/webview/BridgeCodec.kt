package com.galreno.app.core.webview

import kotlinx.serialization.json.Json

/**
 * The one JSON configuration for every bridge payload. Unknown keys from a newer page are ignored,
 * defaults are written so the page always sees every key, and command types travel under "type".
 */
object BridgeCodec {
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        classDiscriminator = "type"
    }
}
