/*
 * Undoes a player effect when it leaves composition: it detaches the lifecycle observer and the
 * poster listener, then releases the player.
 */
package com.galreno.app.feature.travel

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerDisposer(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val player: ExoPlayer,
    private val listener: PosterPlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        player.removeListener(listener)
        // Release comes last, after every registration on the player has been removed.
        player.release()
    }
}
