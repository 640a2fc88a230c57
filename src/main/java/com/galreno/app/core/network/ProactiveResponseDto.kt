/*
 * Decoded body of the proactive endpoint: just the pet's reply text.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ProactiveResponseDto(
    val reply: String,
)
