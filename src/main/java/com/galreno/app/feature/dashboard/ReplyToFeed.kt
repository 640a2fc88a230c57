/*
 * Sends the pending feed request and the current pet to the adapter, and returns its reply text.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.MutableState

internal suspend fun replyToFeed(
    adapter: DashboardFeedAdapter,
    request: PendingFeedRequest,
    state: MutableState<DashboardUiState>,
): String =
    adapter.reply(
        request = request,
        pet = state.value.pet,
    )
