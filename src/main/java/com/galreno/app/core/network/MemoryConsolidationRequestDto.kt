/*
 * Serializable request carrying a consolidation id, optional learnings and existing memories as
 * raw JSON objects, plus summary, profile and local time.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The defaults let decoding accept JSON that omits those fields; only consolidationId is required.
 */
@Serializable
data class MemoryConsolidationRequestDto(
    val consolidationId: String,
    val learnings: List<JsonObject> = emptyList(),
    val existingMemories: List<JsonObject> = emptyList(),
    val summary: String? = null,
    val userProfile: String? = null,
    val localTimestamp: String? = null,
    val localTimezone: String? = null,
)
