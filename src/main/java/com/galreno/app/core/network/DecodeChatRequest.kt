package com.galreno.app.core.network

import kotlinx.serialization.SerializationException

/**
 * Null when the stored text is not a chat request.
 */
fun decodeChatRequest(json: String): ChatRequestDto? = try {
    featureJson.decodeFromString<ChatRequestDto>(json)
} catch (e: SerializationException) {
    null
} catch (e: IllegalArgumentException) {
    null
}
