/*
 * Pairs registered media with internal document and resource tokens and a document generation
 * number; the internal constructor keeps creation inside this module.
 */
package com.galreno.app.core.webview

class ResolvedWebMedia internal constructor(
    val media: RegisteredWebMedia,
    internal val documentToken: String,
    internal val resourceToken: String,
    internal val documentGeneration: Long,
)
