package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * Only requestKey and pet are required; other fields default to empty or null.
 */
@Serializable
data class AmbientRequestDto(
    val requestKey: String,
    val pet: FeaturePetDto,
    val history: List<ChatHistoryItemDto> = emptyList(),
    val recentAmbientReplies: List<String> = emptyList(),
    val memoryContext: MemoryContextDto? = null,
    val nowIso: String? = null,
    val timezone: String? = null,
)
