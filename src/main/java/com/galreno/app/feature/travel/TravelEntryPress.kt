/*
 * Tracks one press in a gesture scope, holding the pressed flag for as long as the touch lasts.
 */
package com.galreno.app.feature.travel

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

internal suspend fun PressGestureScope.awaitTravelPress(
    pressed: MutableState<Boolean>,
    onClick: () -> Unit,
) {
    pressed.value = true
    val released = tryAwaitRelease()
    pressed.value = false
    // Only a completed release fires the click; a cancelled gesture just clears the flag.
    if (released) onClick()
}
