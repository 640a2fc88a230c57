/*
 * A fallback materializer that rejects every request with an IOException, whatever the source URL
 * or media kind.
 */
package com.galreno.app.core.webview

import java.io.IOException

private object UnavailableMediaMaterializer : WebMediaMaterializer {
    @Throws(IOException::class)
    override fun materialize(sourceUrl: String, kind: WebMediaKind): VerifiedWebMediaAsset {
        throw IOException("No verified media store is installed")
    }
}
