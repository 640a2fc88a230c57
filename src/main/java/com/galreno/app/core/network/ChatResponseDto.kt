package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * The pet's reply, its happiness change and the compliment it counted, if any.
 */
@Serializable
data class ChatResponseDto(
    val reply: String,
    val happinessDelta: Int = 0,
    val complimentKey: String? = null,
)
