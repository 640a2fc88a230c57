package com.galreno.app.core.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One generated asset set; URLs may be relative to the backend base URL.
 */
@Serializable
data class GenerationAssetDto(
    val assetSetId: String,
    val generatedAt: String? = null,
    val videoUrl: String? = null,
    val sadVideoUrl: String? = null,
    val happyVideoUrl: String? = null,
    val blinkImageUrl: String? = null,
    val spriteSheetUrl: String? = null,
    val characterBible: JsonObject? = null,
    val moodImages: List<GenerationMoodImageDto> = emptyList(),
)
