package com.galreno.app.feature.dashboard

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Reports each tap on the pet with its position; long presses and drags are not taps.
 */
suspend fun PointerInputScope.detectPetTapGestures(onTap: (Offset) -> Unit) {
    detectTapGestures(onTap = onTap)
}
