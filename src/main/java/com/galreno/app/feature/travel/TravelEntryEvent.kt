/*
 * Lists the responses reduceTravelEntry applies to the travel route's state. Loads, starts and
 * story choices each come as a success or a failure under the request key they answer. Finishing
 * and a failed result consumption carry no key, so they always apply.
 */
package com.galreno.app.feature.travel

/**
 * Responses applied by reduceTravelEntry. Keyed events carry the request key they answer.
 */
sealed interface TravelEntryEvent {
    data class SuggestionsLoaded(
        val requestKey: String,
        val suggestions: List<String>,
    ) : TravelEntryEvent

    data class SuggestionsFailed(val requestKey: String) : TravelEntryEvent

    data class StartAccepted(
        val requestKey: String,
        val story: InteractiveTravelStory,
    ) : TravelEntryEvent

    data class StartFailed(val requestKey: String) : TravelEntryEvent

    data class StoryChoiceResolved(
        val requestKey: String,
        val result: InteractiveTravelStoryResult,
        val experience: Int? = null,
        val travelIds: Set<String> = emptySet(),
    ) : TravelEntryEvent

    data class StoryChoiceFailed(val requestKey: String) : TravelEntryEvent

    data object FinishStory : TravelEntryEvent

    data object ResultConsumptionFailed : TravelEntryEvent
}
