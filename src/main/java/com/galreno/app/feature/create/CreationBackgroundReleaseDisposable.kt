/*
 * Compose disposal result that releases the ExoPlayer, after which it cannot be used again.
 */
package com.galreno.app.feature.create

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class CreationBackgroundReleaseDisposable(
    private val player: ExoPlayer,
) : DisposableEffectResult {
  override fun dispose() {
    player.release()
  }
}
