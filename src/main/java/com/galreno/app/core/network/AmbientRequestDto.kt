package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * Only request_key and pet are required; other fields default to empty or null.
 */
@Serializable
data class AmbientRequestDto(
    val request_key: String,
    val pet: FeaturePetDto,
    val chat_history: List<ChatHistoryItemDto> = emptyList(),
    val recent_assistant_replies: List<String> = emptyList(),
    val memory_context: MemoryContextDto? = null,
    val client_time_iso: String? = null,
    val client_timezone: String? = null,
)
