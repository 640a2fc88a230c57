package com.galreno.app.feature.dashboard

/**
 * One food drop on the pet under its durable request key; audioIndex picks the bite sound.
 */
data class PendingFeedRequest(
    val requestKey: String,
    val food: DashboardFood,
    val audioIndex: Int = 0,
)
