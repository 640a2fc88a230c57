package com.galreno.app.feature.dashboard

/**
 * One typed chat message under its durable request key.
 */
data class PendingChatRequest(
    val requestKey: String,
    val message: String,
)
