/*
 * Holds the origin and root URL that web content loads from, plus an origin set containing only
 * that origin; Bundled uses packaged assets without a dev server.
 */
package com.galreno.app.core.webview

internal data class GalrenoWebContentConfig(
    val origin: String,
    val rootUrl: String,
    val usesLoopbackDevServer: Boolean
) {
    val allowedOriginRules: Set<String> = setOf(origin)

    companion object {
        val Bundled = GalrenoWebContentConfig(
            origin = GalrenoWebOrigin,
            rootUrl = GalrenoWebRootUrl,
            usesLoopbackDevServer = false
        )
    }
}
