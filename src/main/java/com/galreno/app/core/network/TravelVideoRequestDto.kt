package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * Travel video job body.
 */
@Serializable
data class TravelVideoRequestDto(
    val requestKey: String,
    val petId: String,
    val prompt: String,
)
