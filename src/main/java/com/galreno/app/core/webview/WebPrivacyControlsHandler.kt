/*
 * Single-method contract for opening privacy controls for a given bridge document fence.
 */
package com.galreno.app.core.webview

interface WebPrivacyControlsHandler {
    fun open(documentFence: BridgeDocumentFence)
}
