/*
 * Queues a travel request through the adapter, passing the pet as it is in the UI state at the
 * moment of the call.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.MutableState

suspend fun queueTravelGeneration(
    adapter: DashboardTravelAdapter,
    request: PendingTravelRequest,
    state: MutableState<DashboardUiState>,
): PendingTravelGeneration = adapter.queue(request, state.value.pet)
