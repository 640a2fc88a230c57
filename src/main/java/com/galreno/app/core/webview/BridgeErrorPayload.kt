/*
 * Kotlinx-serializable error record that pairs a string code with a retryable flag.
 */
package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeErrorPayload(
    val code: String,
    val retryable: Boolean,
)
