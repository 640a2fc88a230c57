package com.galreno.app.feature.dashboard

/**
 * A travel video accepted for generation.
 */
data class PendingTravelGeneration(
    val petId: String,
    val requestKey: String,
    val destination: String,
    val jobId: String,
    val createdAtEpochMillis: Long,
)
