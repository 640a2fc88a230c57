/*
 * Immutable value wrapping one Long epoch, so equality compares only that epoch.
 */
package com.galreno.app.core.webview

data class BridgeDocumentFence(
    val epoch: Long,
)
