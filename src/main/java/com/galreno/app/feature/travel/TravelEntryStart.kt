/*
 * Sends a pending travel start request through the start adapter. It then reduces the entry state
 * with an accepted or a failed event, and both carry the request's key. The state is read again
 * only after the suspending call returns.
 */
package com.galreno.app.feature.travel

import androidx.compose.runtime.MutableState

internal suspend fun startTravel(
    request: PendingTravelStart,
    startAdapter: TravelStartAdapter,
    state: MutableState<TravelEntryState>,
) {
    state.value =
        when (val result = executeTravelAdapter { startAdapter.start(request) }) {
            is TravelAdapterResult.Success -> {
                // Accepted is the only outcome handled here, and its story is passed on to the
                // reducer.
                when (val outcome = result.value) {
                    is TravelStartOutcome.Accepted ->
                        reduceTravelEntry(
                            state = state.value,
                            event =
                                TravelEntryEvent.StartAccepted(
                                    requestKey = request.requestKey,
                                    story = outcome.story,
                                ),
                        )
                }
            }

            TravelAdapterResult.Failure ->
                reduceTravelEntry(
                    state = state.value,
                    event = TravelEntryEvent.StartFailed(requestKey = request.requestKey),
                )
        }
}
