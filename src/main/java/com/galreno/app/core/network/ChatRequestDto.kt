/*
 * Serializable request body for a chat call, carrying the user message, pet details, earlier
 * turns, and optional memory and local-time context.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * When decoding, requestKey, message and pet are required, while the defaulted fields fall back to
 * empty lists or null if absent.
 */
@Serializable
data class ChatRequestDto(
    val requestKey: String,
    val message: String,
    val pet: FeaturePetDto,
    val history: List<ChatHistoryItemDto> = emptyList(),
    val complimentHistory: List<String> = emptyList(),
    val memoryContext: MemoryContextDto? = null,
    val localTimestamp: String? = null,
    val localTimezone: String? = null
)
