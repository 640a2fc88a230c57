/*
 * Effect cleanup for the video player. It removes the lifecycle observer, then detaches the
 * playback listener, then releases the player.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.exoplayer.ExoPlayer

class DashboardVideoPlayerDispose(
    private val lifecycle: Lifecycle,
    private val lifecycleObserver: LifecycleEventObserver,
    private val player: ExoPlayer,
    private val listener: DashboardVideoListener,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(lifecycleObserver)
        player.removeListener(listener)
        // An ExoPlayer cannot be used again after release, so later playback needs a new player
        // instance.
        player.release()
    }
}
