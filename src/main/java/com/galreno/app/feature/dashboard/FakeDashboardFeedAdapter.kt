/*
 * Feed adapter that waits a configurable delay, then replies with a fixed line chosen by food.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState
import kotlinx.coroutines.delay

class FakeDashboardFeedAdapter(
    private val adapterDelayMillis: Long = 180L,
) : DashboardFeedAdapter {
    override suspend fun reply(
        request: PendingFeedRequest,
        pet: PetDashboardState,
    ): String {
        delay(adapterDelayMillis)
        // With no else branch, adding a DashboardFood value stops compilation until it gets a
        // reply here.
        return when (request.food) {
            DashboardFood.BerryBowl -> "Ням-ням!"
            DashboardFood.LeafCrunch -> "Мне легче, но это ужасная гадость!!"
        }
    }
}
