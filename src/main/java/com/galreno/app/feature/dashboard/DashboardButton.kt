/*
 * Draws a Compose pill button that picks its border, fill and text colour from highlighted and
 * enabled. The caller's modifier comes first in the chain, so any size or placement it sets also
 * bounds the border and the touch area.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A labelled dashboard control: dark text on a light pill, an orange border when it is the one to
 * press next, greyed out while disabled.
 */
@Composable
internal fun DashboardButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
    enabled: Boolean = true,
) {
    val shape = RoundedCornerShape(16.dp)
    // clickable(enabled = enabled) ignores taps while disabled but still draws the button. The
    // padding follows clickable, so the whole padded pill is the touch target.
    Box(
        modifier
            .border(2.dp, if (highlighted) Color(0xFFFF8A00) else Color(0xFFB8C4D6), shape)
            .background(if (enabled) Color(0xFFF3F7FF) else Color(0xFFDADDE3), shape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        BasicText(label, style = TextStyle(color = if (enabled) Color(0xFF1B2333) else Color(0xFF6B7280), fontSize = 15.sp))
    }
}
