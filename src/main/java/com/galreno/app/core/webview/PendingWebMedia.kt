package com.galreno.app.core.webview

/**
 * One backend media URL that a snapshot wants shown, before it is verified and published.
 */
data class PendingWebMedia(
    val petId: String,
    val scope: WebMediaOwnerScope,
    val kind: WebMediaKind,
    val sourceUrl: String,
)
