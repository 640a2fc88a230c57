/*
 * Serializable payload that carries a single page lifecycle state as text.
 */
package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

/**
 * The property name state is used as the serialized key.
 */
@Serializable
data class WebLifecycleChangedPayload(val state: String)
