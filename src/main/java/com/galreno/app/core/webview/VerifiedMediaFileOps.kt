/*
 * Abstracts the file steps for storing verified media: a checked copy, a directory sync, and a
 * move from a partial file to its destination.
 */
package com.galreno.app.core.webview

import java.io.File
import java.io.IOException
import java.security.NoSuchAlgorithmException

internal interface VerifiedMediaFileOps {
    /**
     * NoSuchAlgorithmException is what the JDK raises when a digest algorithm such as SHA-256 is
     * not available.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun copyVerified(
        source: File,
        destination: File,
        expectedByteLength: Long,
        expectedSha256: String,
    )

    /**
     * Declared as a separate step so a directory can be flushed on its own.
     */
    @Throws(IOException::class)
    fun syncDirectory(directory: File)

    @Throws(IOException::class)
    fun atomicMove(partial: File, destination: File)
}
