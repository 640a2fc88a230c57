package com.galreno.app.feature.travel

import com.galreno.app.core.model.PetDashboardState

/**
 * The first session offers only the bat's cave. Otherwise the destinations the pet has no video of
 * come first, and once all are visited every one is offered again.
 */
internal class LocalTravelSuggestionsAdapter(
    private val firstSession: Boolean,
    private val visitedDestinations: suspend () -> Collection<String>,
) : TravelSuggestionsAdapter {
    override suspend fun load(pet: PetDashboardState, requestKey: String): List<String> {
        if (firstSession) return listOf(onboardingBatStory(pet.petId).destination)
        val visited = visitedDestinations()
        return TravelDestinations.filterNot { it in visited }.ifEmpty { TravelDestinations }
    }
}
