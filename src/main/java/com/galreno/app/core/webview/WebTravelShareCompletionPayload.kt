/*
 * Serializable pairing of a share request key with its completion status.
 */
package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

@Serializable
internal data class WebTravelShareCompletionPayload(
    val requestKey: String,
    val status: WebTravelShareCompletionStatus,
)
