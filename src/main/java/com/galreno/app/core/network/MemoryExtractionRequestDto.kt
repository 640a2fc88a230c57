package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * Only the first four fields are required when decoding; absent others take their defaults.
 */
@Serializable
data class MemoryExtractionRequestDto(
    val requestKey: String,
    val message: String,
    val reply: String,
    val pet: FeaturePetDto,
    val history: List<ChatHistoryItemDto> = emptyList(),
    val memoryContext: MemoryContextDto? = null,
    val nowIso: String? = null,
    val timezone: String? = null,
    val existingMemoryBrief: String? = null,
)
