/*
 * Fetches travel suggestions for the pet in the current entry state. It then folds the success or
 * failure into that state through the reducer, and both events carry the request key.
 */
package com.galreno.app.feature.travel

import androidx.compose.runtime.MutableState

internal suspend fun loadTravelSuggestions(
    requestKey: String,
    suggestionsAdapter: TravelSuggestionsAdapter,
    state: MutableState<TravelEntryState>,
) {
    // The reducer receives state.value as read after the suspending load returns, so changes made
    // while it ran are not overwritten.
    state.value =
        when (val result = executeTravelAdapter { suggestionsAdapter.load(state.value.pet, requestKey) }) {
            is TravelAdapterResult.Success ->
                reduceTravelEntry(
                    state = state.value,
                    event = TravelEntryEvent.SuggestionsLoaded(requestKey, result.value),
                )

            TravelAdapterResult.Failure ->
                reduceTravelEntry(
                    state = state.value,
                    event = TravelEntryEvent.SuggestionsFailed(requestKey),
                )
        }
}
