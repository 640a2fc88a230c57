package com.galreno.app.feature.travel

/**
 * A started travel always opens its story; a refused start is an adapter failure instead.
 */
sealed interface TravelStartOutcome {
    data class Accepted(val story: InteractiveTravelStory) : TravelStartOutcome
}
