/*
 * Press handler that shows a button as pressed while held and clicks only on release.
 */
package com.galreno.app.feature.travel

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class StoryTiltedGlassButtonPress(
    private val onClick: () -> Unit,
    private val pressed: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: PressGestureScope, @Suppress("UNUSED_PARAMETER") offset: Offset) {
        pressed.value = true
        // This is false when the gesture is cancelled, so onClick is then skipped.
        val released = scope.tryAwaitRelease()
        pressed.value = false
        if (released) onClick()
    }

}
