/*
 * Effect cleanup that releases the feed audio first and then the pet-tap audio when the effect
 * leaves composition.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.DisposableEffectResult

class DashboardRouteAudioDispose(
    private val feedAudio: DashboardFeedAudio,
    private val petTapAudio: DashboardPetTapAudio,
) : DisposableEffectResult {
    override fun dispose() {
        feedAudio.release()
        petTapAudio.release()
    }
}
