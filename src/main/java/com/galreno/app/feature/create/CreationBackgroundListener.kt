/*
 * Ties the poster overlay and phase completion to player events. The poster hides once a frame
 * renders and reappears on any playback error. Reaching the ended state signals completion only
 * during the Transition phase.
 */
package com.galreno.app.feature.create

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

internal class CreationBackgroundListener(
    private val showPoster: MutableState<Boolean>,
    private val phase: CreationBackgroundPhase,
    private val onTransitionComplete: () -> Unit,
) : Player.Listener {
  override fun onRenderedFirstFrame() {
    showPoster.value = false
  }

  override fun onPlaybackStateChanged(playbackState: Int) {
    if (playbackState == Player.STATE_ENDED && phase == CreationBackgroundPhase.Transition) {
      onTransitionComplete()
    }
  }

  override fun onPlayerError(error: PlaybackException) {
    showPoster.value = true
  }
}
