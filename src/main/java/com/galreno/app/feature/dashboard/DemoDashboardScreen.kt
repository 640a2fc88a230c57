/*
 * Renders DashboardScreen for DemoPet with every action callback doing nothing.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.Composable

internal val demoDashboardScreen: @Composable () -> Unit = {
    DashboardScreen(
        pet = DemoPet,
        onChat = {},
        onActivities = {},
        onFeed = {},
        onTravel = {},
    )
}
