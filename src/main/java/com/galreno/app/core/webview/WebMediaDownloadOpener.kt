package com.galreno.app.core.webview

import java.io.IOException

/** Opens one media body from [sourceUrl], bounded by [maxResourceBytes]. */
interface WebMediaDownloadOpener {
    /**
     * Throws IOException when the body cannot be opened; callers must close the returned download.
     */
    @Throws(IOException::class)
    fun open(sourceUrl: String, maxResourceBytes: Long): WebMediaDownload
}
