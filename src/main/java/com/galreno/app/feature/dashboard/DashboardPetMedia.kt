/*
 * Draws the pet on the dashboard by turning it into a media projection once per pet and resolver,
 * then handing it to one of three drawers: the poster loader, the muted looping video or the drawn
 * placeholder. The poster loads off the main thread, with the placeholder standing in until a
 * bitmap arrives. The video shares two flags with its listener: one keeps the poster drawn on top
 * and one removes the video surface.
 */
package com.galreno.app.feature.dashboard

import android.graphics.Bitmap
import android.view.TextureView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.galreno.app.BuildConfig
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.StaticMediaUrlPolicy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The pet's picture: the looping video over its poster, the poster alone, or, in fixture mode and
 * without media, a drawn placeholder coloured by mood. resolveUrl null means fixture mode.
 */
@Composable
internal fun DashboardPetMedia(pet: PetDashboardState, resolveUrl: ((String?) -> String?)?) {
    // In fixture mode the identity function stands in for the resolver, and fixtureOnly is true.
    val projection = remember(pet, resolveUrl) {
        projectDashboardMedia(pet, resolveUrl ?: { it }, fixtureOnly = resolveUrl == null)
    }
    when (projection) {
        DashboardMediaProjection.Fixture -> PetPlaceholder(pet)
        is DashboardMediaProjection.RemotePoster -> PetPoster(pet, projection.posterUrl)
        is DashboardMediaProjection.RemoteVideo -> PetVideo(pet, projection)
    }
}

@Composable
private fun PetPoster(pet: PetDashboardState, posterUrl: String?) {
    val context = LocalContext.current
    // Keyed on the URL, so a new URL drops the old bitmap and the placeholder shows until the new
    // one loads.
    val poster = remember(posterUrl) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(posterUrl) {
        // A null URL clears the bitmap without loading anything.
        poster.value = posterUrl?.let { url ->
            withContext(Dispatchers.IO) {
                loadRemotePosterBitmap(context, url, StaticMediaUrlPolicy(BuildConfig.DEBUG))
            }
        }
    }
    val bitmap = poster.value
    if (bitmap != null) {
        Image(bitmap.asImageBitmap(), contentDescription = pet.name, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
    } else {
        PetPlaceholder(pet)
    }
}

@Composable
private fun PetVideo(pet: PetDashboardState, video: DashboardMediaProjection.RemoteVideo) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val showPoster = remember(video) { mutableStateOf(true) }
    val mediaFailed = remember(video) { mutableStateOf(false) }
    // One player per video projection, looping and muted. prepare only buffers, because playback
    // is started by the lifecycle observer below.
    val player = remember(video) {
        ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_ONE
            volume = 0f
            setMediaItem(MediaItem.fromUri(video.videoUrl))
            prepare()
        }
    }
    DisposableEffect(player) {
        val listener = DashboardVideoListener(showPoster, mediaFailed)
        player.addListener(listener)
        // Plays only while the screen is resumed.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> player.play()
                Lifecycle.Event.ON_PAUSE -> player.pause()
                else -> Unit
            }
        }
        // A lifecycle that is already resumed delivers ON_RESUME to a newly added observer, so
        // playback starts at once on a screen that is already showing.
        lifecycle.addObserver(observer)
        // The disposal result is handed the lifecycle, observer, player and listener registered
        // here.
        DashboardVideoPlayerDispose(lifecycle, observer, player, listener)
    }
    Box(Modifier.fillMaxSize()) {
        // Once the media-failed flag is set, the video surface leaves the composition.
        if (!mediaFailed.value) {
            AndroidView(factory = { TextureView(it).also(player::setVideoTextureView) }, modifier = Modifier.fillMaxSize())
        }
        // Drawn after the video, so while the flag is set the poster covers it.
        if (showPoster.value) PetPoster(pet, video.posterUrl)
    }
}

/**
 * Placeholder art: a round body with two eyes; warm when happy, grey-blue when sad.
 */
@Composable
private fun PetPlaceholder(pet: PetDashboardState) {
    val body = when {
        // Any stat below 30 wins, because this case is checked first. For example, hunger 80,
        // happiness 75 and energy 25 gives grey-blue. All three at 70 or more gives orange, and
        // anything else gives beige.
        pet.hunger < 30 || pet.happiness < 30 || pet.energy < 30 -> Color(0xFF8FA3BF)
        pet.hunger >= 70 && pet.happiness >= 70 && pet.energy >= 70 -> Color(0xFFFFB347)
        else -> Color(0xFFE8C39E)
    }
    Canvas(Modifier.fillMaxSize()) {
        // On a 300×500 canvas the radius is 120, so each eye has radius 12 and sits 42 px to the
        // side of centre and 25.2 px above it.
        val radius = size.minDimension * 0.4f
        drawCircle(body, radius, center)
        val eyeOffset = radius * 0.35f
        drawCircle(Color(0xFF1B2333), radius * 0.1f, Offset(center.x - eyeOffset, center.y - eyeOffset * 0.6f))
        drawCircle(Color(0xFF1B2333), radius * 0.1f, Offset(center.x + eyeOffset, center.y - eyeOffset * 0.6f))
    }
}
