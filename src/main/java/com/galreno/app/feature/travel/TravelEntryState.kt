package com.galreno.app.feature.travel

import com.galreno.app.core.model.PetDashboardState

/**
 * The travel route's state. A non-null pendingRequestKey marks the one request in flight; only a
 * response under that key is applied. With a result the route shows it, with a story the story,
 * otherwise the destination picker.
 */
data class TravelEntryState(
    val pet: PetDashboardState,
    val suggestions: List<String> = emptyList(),
    val story: InteractiveTravelStory? = null,
    val result: InteractiveTravelStoryResult? = null,
    val consumedTravelIds: Set<String> = emptySet(),
    val pendingRequestKey: String? = null,
    val failed: Boolean = false,
    val finished: Boolean = false,
)
