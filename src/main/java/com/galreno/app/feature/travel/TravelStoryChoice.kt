/*
 * Forwards a pending story choice together with the current story to the choice adapter.
 */
package com.galreno.app.feature.travel

internal suspend fun chooseTravelStory(
    adapter: TravelStoryChoiceAdapter,
    choice: PendingTravelStoryChoice,
    story: InteractiveTravelStory,
): TravelStoryChoiceOutcome = adapter.choose(choice, story)
