/*
 * Serializable value holding the supported protocol version numbers, the web bundle version and a
 * schema hash.
 */
package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

@Serializable
data class BridgeBootstrapPayload(
    val supportedProtocolVersions: List<Int>,
    val webBundleVersion: String,
    val schemaHash: String,
)
