/*
 * Bundles one user message and the pet's reply with the pet and optional context into a
 * kotlinx-serializable payload.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * Only the first four properties are required; recent events default to an empty list and the rest
 * to null.
 */
@Serializable
data class MemoryExtractionRequestDto(
    val sessionId: String,
    val userMessage: String,
    val petResponse: String,
    val pet: FeaturePetDto,
    val recentEvents: List<ChatHistoryItemDto> = emptyList(),
    val memoryContext: MemoryContextDto? = null,
    val localTimestamp: String? = null,
    val localTimezone: String? = null,
    val existingBrief: String? = null,
)
