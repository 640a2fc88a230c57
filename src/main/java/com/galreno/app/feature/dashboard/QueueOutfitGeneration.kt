/*
 * Queues an outfit request through the adapter, passing the pet as it is in the UI state at the
 * moment of the call.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.MutableState

suspend fun queueOutfitGeneration(
    adapter: DashboardOutfitAdapter,
    request: PendingOutfitRequest,
    state: MutableState<DashboardUiState>,
): PendingOutfitGeneration = adapter.queue(request, state.value.pet)
