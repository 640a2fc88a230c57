package com.galreno.app.core.webview

/** One publication of an asset into one document: the document's generation and the resource token. */
data class WebMediaPublicationIdentity(
    val documentGeneration: Long,
    val resourceToken: String,
)
