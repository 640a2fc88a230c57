package com.galreno.app.feature.dashboard

/**
 * What the dashboard's gestures report to the route.
 */
sealed interface DashboardEvent {
    data class StartFoodDrag(val food: DashboardFood) : DashboardEvent
    data class CancelFoodDrag(val food: DashboardFood) : DashboardEvent
    data class MoveFoodDrag(val food: DashboardFood, val offsetX: Float, val offsetY: Float) : DashboardEvent

    /**
     * inside tells whether the token was let go over the pet; only then is the pet fed.
     */
    data class DropFood(val food: DashboardFood, val requestKey: String, val inside: Boolean) : DashboardEvent
    data class AdvanceReply(val requestKey: String) : DashboardEvent
}
