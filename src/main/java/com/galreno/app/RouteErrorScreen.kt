/*
 * Lays out an error route as a full-screen centered column: the message text, then a blue Retry
 * label that calls onRetry when tapped.
 */
package com.galreno.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * The ConnectionError and LocalDataError routes: the message and a Retry button.
 */
@Composable
internal fun RouteErrorScreen(message: String, onRetry: () -> Unit) {
    // Center arrangement and alignment put both texts in the middle of the screen; the 24dp
    // padding keeps a long message off the edges.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BasicText(message)
        // Modifier order matters: the top padding sits outside the blue background as a gap, and
        // the inner padding comes after clickable, so the whole blue area is tappable.
        BasicText(
            "Retry",
            modifier = Modifier
                .padding(top = 16.dp)
                .background(Color(0xFF2E6BD9))
                .clickable(onClick = onRetry)
                .padding(horizontal = 24.dp, vertical = 12.dp),
            style = TextStyle(color = Color.White),
        )
    }
}
