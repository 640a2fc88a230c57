package com.galreno.app.core.webview

import java.io.IOException

/** Turns a backend media URL into a verified local file. Blocking: call it off the main thread. */
interface WebMediaMaterializer {
    @Throws(IOException::class)
    fun materialize(sourceUrl: String, kind: WebMediaKind): VerifiedWebMediaAsset
}
