/*
 * Releases the speech audio when the owning effect is disposed; null audio is skipped.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.DisposableEffectResult

internal class SpeechAudioDisposable(
    private val speechAudio: DashboardSpeechAudio?,
) : DisposableEffectResult {
    override fun dispose() {
        speechAudio?.release()
    }
}
