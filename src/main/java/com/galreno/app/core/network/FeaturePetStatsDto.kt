/*
 * Holds three integer pet stats that kotlinx.serialization can encode and decode.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class FeaturePetStatsDto(
    val hunger: Int,
    val happiness: Int,
    val energy: Int
)
