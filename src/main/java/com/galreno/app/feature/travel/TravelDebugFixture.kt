package com.galreno.app.feature.travel

import com.galreno.app.core.model.PetDashboardState

/**
 * A travel state for the given stage and pet, built from the local destinations and the guided bat
 * travel, with nothing in flight.
 */
fun travelDebugFixture(state: TravelDebugState, pet: PetDashboardState): TravelEntryState {
    val story = onboardingBatStory(pet.petId)
    return when (state) {
        TravelDebugState.Picker -> TravelEntryState(pet = pet, suggestions = TravelDestinations)
        TravelDebugState.Story -> TravelEntryState(pet = pet, story = story)
        TravelDebugState.Result -> TravelEntryState(
            pet = pet,
            story = story,
            result = onboardingBatStoryResult(story, "debug-${story.travelId}", story.choices[1]),
        )
    }
}
