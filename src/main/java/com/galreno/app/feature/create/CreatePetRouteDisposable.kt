/*
 * Compose disposal result that detaches the lifecycle observer, then releases the sound pool
 * behind the audio feedback.
 */
package com.galreno.app.feature.create

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class CreatePetRouteDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val audioFeedback: CreationAudioFeedback,
) : DisposableEffectResult {
  override fun dispose() {
    lifecycle.removeObserver(observer)
    audioFeedback.release()
  }
}
