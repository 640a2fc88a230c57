/*
 * Draws a labelled Compose button whose pressed look comes from one boolean state that
 * TiltedGlassPressHandler shares. The handler receives that state with a click callback, and the
 * graphics layer and background read it to tilt, shrink and recolour the box.
 */
package com.galreno.app.feature.create

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A frosted-glass button that tilts and darkens while pressed; it clicks on release only, so a
 * cancelled press does nothing.
 */
@Composable
internal fun TiltedGlassButton(label: String, onClick: () -> Unit) {
    val pressed = remember { mutableStateOf(false) }
    // The handler is remembered once, so rememberUpdatedState lets it call the latest onClick
    // after recomposition rather than the first one captured.
    val currentOnClick by rememberUpdatedState(onClick)
    // The handler is remembered without keys, so it keeps the same identity, and the pointerInput
    // keyed on it is not restarted on recomposition.
    val handler = remember { TiltedGlassPressHandler({ currentOnClick() }, pressed) }
    Box(
        modifier = Modifier
            .padding(vertical = 6.dp)
            .graphicsLayer {
                // When pressed, the box rotates by -3 degrees and scales to 96%. scaleY copies
                // scaleX, so the shrink stays uniform.
                rotationZ = if (pressed.value) -3f else 0f
                scaleX = if (pressed.value) 0.96f else 1f
                scaleY = scaleX
            }
            .background(if (pressed.value) PressedGlass else Glass, RoundedCornerShape(18.dp))
            .pointerInput(handler) { detectTapGestures(onPress = { handler.handle(this) }) }
            .padding(horizontal = 28.dp, vertical = 14.dp),
    ) {
        BasicText(label, style = TextStyle(color = GlassText, fontSize = 18.sp))
    }
}

private val Glass = Color(0xCCFFFFFF)
private val PressedGlass = Color(0xFF9FB8E8)
private val GlassText = Color(0xFF1B2340)
