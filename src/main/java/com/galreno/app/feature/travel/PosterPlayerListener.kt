/*
 * Drives a shared poster flag from player events, hiding the poster once the first video frame
 * renders and showing it again on any playback error.
 */
package com.galreno.app.feature.travel

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

internal class PosterPlayerListener(
    private val showPoster: MutableState<Boolean>,
) : Player.Listener {
    override fun onRenderedFirstFrame() {
        showPoster.value = false
    }

    override fun onPlayerError(error: PlaybackException) {
        showPoster.value = true
    }
}
