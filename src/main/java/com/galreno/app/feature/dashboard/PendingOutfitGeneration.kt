package com.galreno.app.feature.dashboard

/**
 * An outfit accepted for generation: display is the short item shown while the job runs.
 */
data class PendingOutfitGeneration(
    val petId: String,
    val requestKey: String,
    val prompt: String,
    val display: String,
    val jobId: String,
    val createdAtEpochMillis: Long,
)
