/*
 * Decodes a memory extraction response into a list of raw JSON operations.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * A response with no operations field decodes to an empty list.
 */
@Serializable
data class MemoryExtractionResponseDto(
    val operations: List<JsonObject> = emptyList(),
)
