/*
 * Forwards a pending chat request to the adapter with the pet taken from current UI state.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.MutableState

internal suspend fun replyToChat(
    adapter: DashboardChatAdapter,
    request: PendingChatRequest,
    state: MutableState<DashboardUiState>,
): DashboardChatResult =
    adapter.reply(
        request = request,
        pet = state.value.pet,
    )
