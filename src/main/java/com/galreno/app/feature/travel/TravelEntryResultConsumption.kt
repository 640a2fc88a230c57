/*
 * Passes a finished story result to the consumption adapter, then clears the in-progress flag and
 * moves the entry state according to the outcome.
 */
package com.galreno.app.feature.travel

import androidx.compose.runtime.MutableState

internal suspend fun consumeStoryResult(
    resultConsumptionAdapter: TravelResultConsumptionAdapter,
    result: InteractiveTravelStoryResult,
    consumingResult: MutableState<Boolean>,
    state: MutableState<TravelEntryState>,
) {
    val consumed = executeTravelAdapter { resultConsumptionAdapter.consume(result) }
    consumingResult.value = false
    // A successful call that returns false is handled the same as an adapter Failure, ending in
    // ResultConsumptionFailed.
    if (consumed is TravelAdapterResult.Success && consumed.value) {
        state.value = reduceTravelEntry(state.value, TravelEntryEvent.FinishStory)
    } else {
        state.value = reduceTravelEntry(state.value, TravelEntryEvent.ResultConsumptionFailed)
    }
}
