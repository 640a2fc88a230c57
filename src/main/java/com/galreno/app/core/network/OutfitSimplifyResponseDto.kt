/*
 * Three strings decoded with kotlinx.serialization; with no defaults, input missing any field
 * fails to decode.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class OutfitSimplifyResponseDto(
    val item: String,
    val displayItem: String,
    val generationDescription: String,
)
