/*
 * Resolves a pending story choice through the choice adapter and folds the outcome into the entry
 * state with reduceTravelEntry. A resolved outcome takes one of three paths: the adapter already
 * returned an experience, there is no receipt coordinator, or the coordinator commits the result.
 * Every failure path reports StoryChoiceFailed with the request key.
 */
package com.galreno.app.feature.travel

import androidx.compose.runtime.MutableState

internal suspend fun resolveStoryChoice(
    receiptCoordinator: StoryReceiptCoordinator?,
    request: PendingTravelStoryChoice,
    storyChoiceAdapter: TravelStoryChoiceAdapter,
    story: InteractiveTravelStory,
    state: MutableState<TravelEntryState>,
) {
    when (
        val adapterResult =
            executeTravelAdapter {
                storyChoiceAdapter.resolve(request = request, story = story)
            }
    ) {
        // When the adapter fails, no commit is attempted and only the request key is reported.
        TravelAdapterResult.Failure ->
            state.value =
                reduceTravelEntry(
                    state = state.value,
                    event = TravelEntryEvent.StoryChoiceFailed(request.requestKey),
                )

        is TravelAdapterResult.Success -> {
            val outcome = adapterResult.value
            val result = outcome.nextResult
            val committedExperience = outcome.nextExperience
            // An experience returned by the adapter is used as the committed one, so the
            // coordinator is skipped and the adapter's consumed travel ids are passed along.
            if (committedExperience !== null) {
                state.value =
                    reduceTravelEntry(
                        state = state.value,
                        event =
                            TravelEntryEvent.StoryChoiceResolved(
                                request.requestKey,
                                result,
                                committedExperience,
                                outcome.consumedResultTravelIds,
                            ),
                    )
                return
            }

            val coordinator = receiptCoordinator
            // With no coordinator, the choice resolves with the result alone and carries no
            // experience or travel ids.
            if (coordinator === null) {
                state.value =
                    reduceTravelEntry(
                        state = state.value,
                        event =
                            TravelEntryEvent.StoryChoiceResolved(
                                request.requestKey,
                                result,
                            ),
                    )
                return
            }

            // Otherwise the coordinator commits the request and result, and its returned
            // experience and applied travel ids go into the resolved event.
            when (val receiptResult = coordinator.commit(request, result)) {
                is StoryReceiptCommitResult.Committed ->
                    state.value =
                        reduceTravelEntry(
                            state = state.value,
                            event =
                                TravelEntryEvent.StoryChoiceResolved(
                                    request.requestKey,
                                    result,
                                    receiptResult.experience,
                                    receiptResult.appliedTravelIds,
                                ),
                        )

                // A failed commit is reported the same way as an adapter failure, with only the
                // request key.
                StoryReceiptCommitResult.Failure ->
                    state.value =
                        reduceTravelEntry(
                            state = state.value,
                            event = TravelEntryEvent.StoryChoiceFailed(request.requestKey),
                        )
            }
        }
    }
}
