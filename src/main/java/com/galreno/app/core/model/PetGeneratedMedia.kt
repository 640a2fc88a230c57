package com.galreno.app.core.model

/**
 * The generated asset set shown for a pet. assetSetId names the set, so a newer outfit can be told
 * from the one a screen still holds.
 */
data class PetGeneratedMedia(
    val assetSetId: String,
    val generatedAt: String? = null,
    val videoUrl: String? = null,
    val sadVideoUrl: String? = null,
    val happyVideoUrl: String? = null,
    val blinkImageUrl: String? = null,
    val spriteSheetUrl: String? = null,
    val characterBibleJson: String? = null,
    val moodImages: List<PetMoodImage> = emptyList(),
)
