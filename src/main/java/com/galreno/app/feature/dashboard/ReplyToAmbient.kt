/*
 * Requests an ambient reply for the key, passing the pet read from the current UI state.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.MutableState

internal suspend fun replyToAmbient(
    adapter: DashboardAmbientAdapter,
    requestKey: String,
    state: MutableState<DashboardUiState>,
): DashboardAmbientResult =
    adapter.reply(
        requestKey = requestKey,
        pet = state.value.pet,
    )
