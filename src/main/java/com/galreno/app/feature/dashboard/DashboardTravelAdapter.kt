package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState

interface DashboardTravelAdapter {
    /**
     * Defaults to true, so implementations override it only to report unavailability.
     */
    fun isAvailable(): Boolean = true
    suspend fun queue(request: PendingTravelRequest, pet: PetDashboardState): PendingTravelGeneration
}
