/*
 * Serializable episode pairing an id with its list of chat history messages.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ChatMemoryEpisodeDto(
    val id: String,
    val messages: List<ChatHistoryItemDto>
)
