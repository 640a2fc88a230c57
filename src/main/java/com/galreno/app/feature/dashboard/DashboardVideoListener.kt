/*
 * Mirrors playback into two shared flags. The first rendered frame hides the poster and clears the
 * failure flag. A playback error shows the poster again and sets the failure flag.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class DashboardVideoListener(
    private val showPoster: MutableState<Boolean>,
    private val mediaFailed: MutableState<Boolean>,
) : Player.Listener {
    override fun onRenderedFirstFrame() {
        showPoster.value = false
        mediaFailed.value = false
    }

    override fun onPlayerError(error: PlaybackException) {
        showPoster.value = true
        mediaFailed.value = true
    }
}
