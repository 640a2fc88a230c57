/*
 * Reads in 8 KiB chunks and checks the limit before each write, so at most maxBytes are ever kept.
 */
package com.galreno.app.core.network

import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Reads the whole stream, failing with FeatureTransportException once it passes [maxBytes].
 */
internal fun InputStream.readBounded(maxBytes: Long): ByteArray {
    val output = ByteArrayOutputStream()
    val buffer = ByteArray(8 * 1024)
    while (true) {
        val read = read(buffer)
        if (read < 0) return output.toByteArray()
        // A body of exactly maxBytes passes. With a limit of 10, reading 8 and then 3 gives 11,
        // which throws.
        if (output.size() + read > maxBytes) throw FeatureTransportException("Response body exceeds $maxBytes bytes")
        output.write(buffer, 0, read)
    }
}
