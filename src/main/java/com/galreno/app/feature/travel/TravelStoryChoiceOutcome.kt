package com.galreno.app.feature.travel

/**
 * nextExperience is set only when the adapter already committed the choice's reward; then
 * consumedResultTravelIds names the travels that reward covers.
 */
data class TravelStoryChoiceOutcome(
    val nextResult: InteractiveTravelStoryResult,
    val nextExperience: Int? = null,
    val consumedResultTravelIds: Set<String> = emptySet(),
)
