/*
 * Serializable record of one pet-tap feedback event, with thanks text defaulting to null.
 */
package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

@Serializable
data class WebPetTapFeedbackSnapshot(
    val eventId: String,
    val rewarded: Boolean,
    val thanks: String? = null,
    val visibleMillis: Long,
)
