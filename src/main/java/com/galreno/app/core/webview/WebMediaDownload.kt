package com.galreno.app.core.webview

import java.io.Closeable
import java.io.IOException

/** Media body stream. */
interface WebMediaDownload : Closeable {
    /** Declared length of the body in bytes, or null when unknown. */
    val declaredLength: Long?
    /** Declared Content-Type of the body, or null when unknown. */
    val declaredMimeType: String?
    @Throws(IOException::class)
    fun read(buffer: ByteArray): Int
}
