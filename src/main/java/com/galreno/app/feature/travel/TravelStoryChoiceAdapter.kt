/*
 * Answers a pending choice in a story with its outcome; resolve is a default method that forwards
 * to choose with the same arguments and result.
 */
package com.galreno.app.feature.travel

interface TravelStoryChoiceAdapter {
    suspend fun choose(
        request: PendingTravelStoryChoice,
        story: InteractiveTravelStory,
    ): TravelStoryChoiceOutcome

    /**
     * The entry screen's name for choose.
     */
    suspend fun resolve(
        request: PendingTravelStoryChoice,
        story: InteractiveTravelStory,
    ): TravelStoryChoiceOutcome = choose(request, story)
}
