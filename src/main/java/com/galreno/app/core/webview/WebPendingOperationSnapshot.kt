/*
 * A serializable snapshot pairing a request key with its status and an optional prompt, which
 * defaults to null.
 */
package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

@Serializable
data class WebPendingOperationSnapshot(
    val requestKey: String,
    val status: String,
    val prompt: String? = null,
)
