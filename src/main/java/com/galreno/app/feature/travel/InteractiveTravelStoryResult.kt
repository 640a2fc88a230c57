package com.galreno.app.feature.travel

/**
 * How a travel ended after a choice: the text shown, and the travel video once one exists.
 */
data class InteractiveTravelStoryResult(
    val travelId: String,
    val choice: String,
    val text: String,
    val videoUrl: String? = null,
)
