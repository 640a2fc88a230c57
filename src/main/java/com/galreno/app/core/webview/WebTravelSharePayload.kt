/*
 * Holds the single key that a page's travel-share request is serialized with.
 */
package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

/**
 * The coordinator looks this key up and echoes it in the completion.
 */
@Serializable
internal data class WebTravelSharePayload(
    val requestKey: String,
)
