/*
 * Keeps pressed true for the length of a press gesture, then calls onClick only if the press ended
 * in a release rather than a cancellation.
 */
package com.galreno.app.feature.create

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

internal class TiltedGlassPressHandler(
    private val onClick: () -> Unit,
    private val pressed: MutableState<Boolean>,
) {
  suspend fun handle(scope: PressGestureScope) {
    pressed.value = true
    val released = scope.tryAwaitRelease()
    pressed.value = false
    if (released) onClick()
  }
}
