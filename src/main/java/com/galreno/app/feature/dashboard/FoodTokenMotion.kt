package com.galreno.app.feature.dashboard

/**
 * Offset of a dragged food token from its resting place, in dp.
 */
data class FoodTokenMotion(
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
)
