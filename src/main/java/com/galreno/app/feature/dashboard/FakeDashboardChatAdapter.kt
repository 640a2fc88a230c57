/*
 * Chat adapter that waits a configurable delay, then answers every request with one fixed Russian
 * line and returns the given pet unchanged.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState
import kotlinx.coroutines.delay

class FakeDashboardChatAdapter(
    private val adapterDelayMillis: Long = 180L,
) : DashboardChatAdapter {
    override suspend fun reply(
        request: PendingChatRequest,
        pet: PetDashboardState,
    ): DashboardChatResult {
        delay(adapterDelayMillis)
        return DashboardChatResult(
            "Слышал, почему лёд плавает?",
            pet,
        )
    }
}
