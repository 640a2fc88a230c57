package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState

interface DashboardFeedAdapter {
    /**
     * Returns the pet's reply to the food.
     */
    suspend fun reply(request: PendingFeedRequest, pet: PetDashboardState): String
}
