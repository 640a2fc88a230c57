/*
 * Every field has a default, so any omitted JSON key deserializes to null or an empty list instead
 * of failing.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class MemoryContextDto(
    val summary: String? = null,
    val userProfile: String? = null,
    val relevantMemories: List<MemoryContextItemDto> = emptyList(),
    val episodes: List<ChatMemoryEpisodeDto> = emptyList(),
    val proactiveCandidate: ProactiveCandidateDto? = null,
)
