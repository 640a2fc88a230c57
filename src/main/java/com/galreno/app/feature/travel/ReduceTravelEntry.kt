package com.galreno.app.feature.travel

/**
 * A keyed event whose request key is not the pending one is stale and leaves the state unchanged.
 * Every failure clears the pending key and sets failed, so the same action can be tried again.
 */
fun reduceTravelEntry(state: TravelEntryState, event: TravelEntryEvent): TravelEntryState {
    val requestKey = when (event) {
        is TravelEntryEvent.SuggestionsLoaded -> event.requestKey
        is TravelEntryEvent.SuggestionsFailed -> event.requestKey
        is TravelEntryEvent.StartAccepted -> event.requestKey
        is TravelEntryEvent.StartFailed -> event.requestKey
        is TravelEntryEvent.StoryChoiceResolved -> event.requestKey
        is TravelEntryEvent.StoryChoiceFailed -> event.requestKey
        TravelEntryEvent.FinishStory, TravelEntryEvent.ResultConsumptionFailed -> null
    }
    if (requestKey != null && requestKey != state.pendingRequestKey) return state
    val settled = state.copy(pendingRequestKey = null, failed = false)
    return when (event) {
        is TravelEntryEvent.SuggestionsLoaded -> settled.copy(suggestions = event.suggestions)
        is TravelEntryEvent.StartAccepted -> settled.copy(story = event.story, result = null)
        // A committed experience is shown on the pet at once.
        is TravelEntryEvent.StoryChoiceResolved -> settled.copy(
            pet = event.experience?.let { settled.pet.copy(experience = it) } ?: settled.pet,
            result = event.result,
            consumedTravelIds = settled.consumedTravelIds + event.travelIds,
        )
        TravelEntryEvent.FinishStory -> settled.copy(story = null, result = null, finished = true)
        is TravelEntryEvent.SuggestionsFailed,
        is TravelEntryEvent.StartFailed,
        is TravelEntryEvent.StoryChoiceFailed,
        TravelEntryEvent.ResultConsumptionFailed,
        -> settled.copy(failed = true)
    }
}
