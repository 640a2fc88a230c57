/*
 * Groups three strings as a kotlinx.serialization data class; none has a default, so decoding
 * requires all three.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class OutfitSimplifyRequestDto(
    val requestKey: String,
    val request: String,
    val petDescription: String,
)
