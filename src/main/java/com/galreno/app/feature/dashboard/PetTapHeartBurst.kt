package com.galreno.app.feature.dashboard

/**
 * Hearts rising from where the pet was tapped, in dp from the pet's top left corner.
 */
data class PetTapHeartBurst(
    val id: Int,
    val xDp: Float,
    val yDp: Float,
    val startedAtMillis: Long,
)
