/*
 * Draws the Create screen's sky on one canvas that fills its bounds: the Sky fill with four small
 * loose clouds in every phase but Formed, and the FormedSky fill with one large cloud in Formed.
 * Sizes scale with the shorter side, and positions are fractions of the width and height.
 */
package com.galreno.app.feature.create

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

/**
 * The Create screen's sky: loose clouds until the pet has formed, then one gathered cloud.
 */
@Composable
internal fun CreationBackdrop(phase: CreationBackgroundPhase) {
    Canvas(Modifier.fillMaxSize()) {
        drawRect(if (phase == CreationBackgroundPhase.Formed) FormedSky else Sky)
        // On a 1080x2400 canvas this is 1080, so a loose cloud has radius 108 and the formed cloud
        // 302.4.
        val unit = size.minDimension
        if (phase == CreationBackgroundPhase.Formed) {
            drawCircle(Cloud, radius = unit * 0.28f, center = Offset(size.width / 2, size.height * 0.3f))
        } else {
            // Each pair is (fraction of width, fraction of height); on that canvas the first cloud
            // is centred at 216, 288.
            for ((x, y) in LooseClouds) {
                drawCircle(Cloud, radius = unit * 0.1f, center = Offset(size.width * x, size.height * y))
            }
        }
    }
}

private val Sky = Color(0xFF8FB7F0)
private val FormedSky = Color(0xFFF3C98B)
private val Cloud = Color(0xFFF7F9FF)
private val LooseClouds = listOf(0.2f to 0.12f, 0.75f to 0.2f, 0.35f to 0.32f, 0.85f to 0.4f)
