package com.galreno.app.feature.travel

/**
 * One started travel as the pet tells it: where it went, what happened and the answers offered.
 * travelId keys every receipt and result of this travel.
 */
data class InteractiveTravelStory(
    val travelId: String,
    val destination: String,
    val text: String,
    val choices: List<String>,
)
