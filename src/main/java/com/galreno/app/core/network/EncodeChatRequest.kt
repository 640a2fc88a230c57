package com.galreno.app.core.network

/**
 * The stored form of a pending chat request, as sent to the backend.
 */
fun encodeChatRequest(payload: ChatRequestDto): String = featureJson.encodeToString(payload)
