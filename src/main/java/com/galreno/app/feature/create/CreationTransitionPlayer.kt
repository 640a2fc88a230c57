package com.galreno.app.feature.create

import android.view.TextureView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Plays the new pet's video once over the backdrop; the backdrop stays visible until the first
 * frame. The transition completes when the video ends, or when it cannot play at all.
 */
@Composable
internal fun CreationTransitionPlayer(videoUrl: String, onTransitionComplete: () -> Unit) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val currentOnComplete = rememberUpdatedState(onTransitionComplete)
    val showPoster = remember { mutableStateOf(true) }
    val player = remember(videoUrl) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(videoUrl))
            prepare()
            playWhenReady = true
        }
    }
    // Declared first so that it is disposed last, after the listener is detached.
    DisposableEffect(player) { CreationBackgroundReleaseDisposable(player) }
    DisposableEffect(player, lifecycle) {
        val listener = CreationBackgroundListener(showPoster, CreationBackgroundPhase.Transition) {
            currentOnComplete.value()
        }
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> player.pause()
                Lifecycle.Event.ON_RESUME -> player.play()
                else -> Unit
            }
        }
        player.addListener(listener)
        // A video that cannot play leaves the poster up and moves on; the release drops this listener.
        player.addListener(
            object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) = currentOnComplete.value()
            },
        )
        lifecycle.addObserver(observer)
        CreationBackgroundPlayerDisposable(lifecycle, observer, player, listener)
    }
    AndroidView(
        factory = { viewContext -> TextureView(viewContext).also(player::setVideoTextureView) },
        modifier = Modifier.fillMaxSize().alpha(if (showPoster.value) 0f else 1f),
    )
}
