package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * Outfit job body: the outfit prompt applied to the pet's current asset set.
 */
@Serializable
data class OutfitJobRequestDto(
    val requestKey: String,
    val petId: String,
    val prompt: String,
    val baseAssetSetId: String,
)
