/*
 * Draws the travel route from a TravelEntryState alone and leaves every action to the caller's
 * callbacks. With no story it lists suggested destinations; with a story it shows the story's text
 * and choices. A result is added below whatever else is shown. A pending request key disables
 * destinations, choices and finish together. TravelVideo owns an ExoPlayer tied to the screen
 * lifecycle. TravelText and TravelButton are the plain text and control that the story route also
 * uses.
 */
package com.galreno.app.feature.travel

import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.galreno.app.core.designsystem.ContextualNavigationAction

/**
 * Shows the destination picker, the started story with its choices and the result, whichever the
 * state holds. Destinations are offered only while travel is available and nothing is in flight;
 * the finish control waits while a consumption runs.
 */
@Composable
fun TravelEntryScreen(
    state: TravelEntryState,
    travelAvailable: Boolean,
    consumingResult: Boolean,
    onReloadSuggestions: () -> Unit,
    onDestination: (String) -> Unit,
    onStoryChoice: (String) -> Unit,
    onFinish: () -> Unit,
    navigationAction: ContextualNavigationAction,
    onNavigationAction: () -> Unit,
) {
    // Any request in flight makes the screen busy; the reducer clears the key on every response it
    // applies.
    val busy = state.pendingRequestKey != null
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF12304A))
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Back is the only navigation action matched here.
        when (navigationAction) {
            ContextualNavigationAction.Back -> TravelButton("Назад", enabled = true, onClick = onNavigationAction)
        }
        TravelText("Путешествие", 24)
        TravelText("${state.pet.name} · опыт ${state.pet.experience}", 16)
        if (busy) TravelText("Загрузка…", 16)
        if (state.failed) TravelText("Не получилось. Попробуй ещё раз.", 16)
        val story = state.story
        val result = state.result
        // The picker and the story are exclusive; the result block below is checked separately.
        if (story == null) {
            // When travel is unavailable, the destinations are still listed but disabled, so the
            // player sees what exists.
            if (!travelAvailable) TravelText("Путешествия сейчас недоступны.", 16)
            state.suggestions.forEach { destination ->
                TravelButton(destination, enabled = travelAvailable && !busy) { onDestination(destination) }
            }
            // Refresh appears only when nothing is listed and no load is running, for example
            // after a failed first load left the list empty.
            if (state.suggestions.isEmpty() && !busy) {
                TravelButton("Обновить", enabled = true, onClick = onReloadSuggestions)
            }
        } else {
            TravelText(story.destination, 20)
            TravelText(story.text, 16)
            // Choices stay visible after a result arrives, so another answer can be sent, as the
            // guided bat travel asks for after a wrong one. They wait only while a request or a
            // consumption runs.
            story.choices.forEach { choice ->
                TravelButton(choice, enabled = !busy && !consumingResult) { onStoryChoice(choice) }
            }
        }
        if (result != null) {
            TravelText(result.text, 16)
            result.videoUrl?.let { TravelVideo(it) }
            // Finish only calls onFinish; clearing the story and the result is left to the caller.
            TravelButton("Готово", enabled = !busy && !consumingResult, onClick = onFinish)
        }
    }
}

/**
 * The travel video over its poster placeholder, which stays until a frame renders and comes back on
 * a playback error. It plays while the screen is resumed and is released when it leaves.
 */
@Composable
private fun TravelVideo(videoUrl: String) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Reset to visible whenever the URL changes, since the new video has not drawn a frame yet.
    val showPoster = remember(videoUrl) { mutableStateOf(true) }
    // One player per URL, prepared at once; playback itself waits for ON_RESUME.
    val player = remember(videoUrl) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(videoUrl))
            prepare()
        }
    }
    DisposableEffect(player) {
        val listener = PosterPlayerListener(showPoster)
        player.addListener(listener)
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> player.play()
                Lifecycle.Event.ON_PAUSE -> player.pause()
                else -> Unit
            }
        }
        // Adding the observer replays lifecycle events up to the current state, so an already
        // resumed screen starts playing at once.
        lifecycle.addObserver(observer)
        // Returned as the effect's dispose result, which runs when the player changes or the video
        // leaves composition.
        PlayerDisposer(lifecycle, observer, player, listener)
    }
    Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
        // The player renders into a TextureView, so the poster Box drawn after it can cover the
        // video.
        AndroidView(factory = { TextureView(it).also(player::setVideoTextureView) }, modifier = Modifier.fillMaxSize())
        if (showPoster.value) {
            Box(Modifier.fillMaxSize().background(Color(0xFF0B1E2E)), contentAlignment = Alignment.Center) {
                TravelText("Видео путешествия", 16)
            }
        }
    }
}

/**
 * White text at the given size in sp, for example 24 for titles and 16 for body lines.
 */
@Composable
internal fun TravelText(text: String, size: Int) {
    BasicText(text, style = TextStyle(color = Color.White, fontSize = size.sp))
}

/**
 * A labelled control; while pressed it darkens, and a disabled one ignores touches.
 */
@Composable
internal fun TravelButton(label: String, enabled: Boolean, onClick: () -> Unit) {
    // The press state is local to each button and affects only its colour.
    val pressed = remember { mutableStateOf(false) }
    // The disabled colour takes precedence over the pressed one, so a disabled button never looks
    // pressed.
    val color = when {
        !enabled -> Color(0xFF5A6670)
        pressed.value -> Color(0xFF1F6F5C)
        else -> Color(0xFF2E9E82)
    }
    BasicText(
        label,
        modifier = Modifier
            .fillMaxWidth()
            .background(color)
            .pointerInput(enabled, onClick) {
                // Keyed on enabled and onClick, so toggling enabled restarts the gesture block; a
                // disabled button installs no detector at all.
                if (enabled) detectTapGestures(onPress = { awaitTravelPress(pressed, onClick) })
            }
            .padding(12.dp),
        style = TextStyle(color = Color.White, fontSize = 16.sp),
    )
}
