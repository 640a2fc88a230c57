/*
 * Compose disposal result that detaches the lifecycle observer and the background listener from
 * the player. It leaves the player itself unreleased, so the player can keep running.
 */
package com.galreno.app.feature.create

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.exoplayer.ExoPlayer

internal class CreationBackgroundPlayerDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val player: ExoPlayer,
    private val listener: CreationBackgroundListener,
) : DisposableEffectResult {
  override fun dispose() {
    lifecycle.removeObserver(observer)
    player.removeListener(listener)
  }
}
