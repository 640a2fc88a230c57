package com.galreno.app.feature.travel

import androidx.compose.runtime.MutableState
import com.galreno.app.feature.dashboard.DashboardTravelAdapter
import com.galreno.app.feature.dashboard.DashboardUiState
import com.galreno.app.feature.dashboard.PendingTravelRequest
import com.galreno.app.feature.dashboard.queueTravelGeneration

/**
 * A first-session start opens the guided bat travel without the backend. A picked destination is
 * queued as a travel video through the dashboard's travel adapter; a missing or unavailable adapter
 * or a failed queue throws.
 */
internal class RealTravelStartAdapter(
    private val travelAdapter: DashboardTravelAdapter?,
    private val dashboardState: MutableState<DashboardUiState>,
) : TravelStartAdapter {
    override suspend fun start(request: PendingTravelStart): TravelStartOutcome =
        when (request.origin) {
            TravelStartOrigin.FirstSession -> TravelStartOutcome.Accepted(onboardingBatStory(request.petId))
            TravelStartOrigin.Picker -> {
                val adapter = checkNotNull(travelAdapter)
                check(adapter.isAvailable())
                queueTravelGeneration(
                    adapter,
                    PendingTravelRequest(request.requestKey, request.destination),
                    dashboardState,
                )
                TravelStartOutcome.Accepted(travelVideoStory(request.requestKey, request.destination))
            }
        }
}
