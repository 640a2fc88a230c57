/*
 * Serializable message carrying a single Long navigation sequence.
 */
package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

@Serializable
data class WebSystemBackPayload(
    val navigationSequence: Long,
)
