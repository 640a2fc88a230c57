package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * The pet as feature requests describe it to the backend.
 */
@Serializable
data class FeaturePetDto(
    val petId: String,
    val name: String,
    val description: String,
    val stage: String,
    val mood: String,
    val experience: Int,
    val stats: FeaturePetStatsDto,
    val personality: String? = null,
    val fear: String? = null,
    val favoriteItem: String? = null,
    val stageLabel: String? = null,
)
