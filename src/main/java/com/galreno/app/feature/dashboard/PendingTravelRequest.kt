package com.galreno.app.feature.dashboard

/**
 * A travel video requested from the dashboard: where the pet goes, under a durable request key.
 */
data class PendingTravelRequest(
    val requestKey: String,
    val destination: String,
)
