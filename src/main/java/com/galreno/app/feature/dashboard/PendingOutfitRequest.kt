package com.galreno.app.feature.dashboard

/**
 * A requested look, as typed, under its durable request key.
 */
data class PendingOutfitRequest(
    val requestKey: String,
    val prompt: String,
)
