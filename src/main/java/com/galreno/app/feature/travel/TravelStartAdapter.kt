/*
 * Starts a pending travel in a suspending call and returns its outcome.
 */
package com.galreno.app.feature.travel

interface TravelStartAdapter {
    suspend fun start(request: PendingTravelStart): TravelStartOutcome
}
