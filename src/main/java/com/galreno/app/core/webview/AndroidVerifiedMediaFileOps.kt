/*
 * Implements the verified media cache's file steps with java.io and NIO. copyVerified streams a
 * source into a destination while it counts and SHA-256 hashes the bytes, syncs the data, and
 * deletes the copy when the byte count or the digest differs from what the caller expects.
 * syncDirectory forces a directory to storage, and atomicMove renames a file into place, with a
 * failed rename raised as an IOException.
 */
package com.galreno.app.core.webview

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption
import java.security.MessageDigest

/** File operations of the verified media cache on the device's file system. */
internal object AndroidVerifiedMediaFileOps : VerifiedMediaFileOps {
    override fun copyVerified(
        source: File,
        destination: File,
        expectedByteLength: Long,
        expectedSha256: String,
    ) {
        val digest = MessageDigest.getInstance("SHA-256")
        // Counted as a Long, so files past 2 GiB still compare correctly with expectedByteLength.
        var copied = 0L
        source.inputStream().use { input ->
            FileOutputStream(destination).use { output ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    copied += read
                    digest.update(buffer, 0, read)
                    output.write(buffer, 0, read)
                }
                // Forces the written bytes to storage before the stream closes.
                output.fd.sync()
            }
        }
        // Builds lowercase hex with two digits per byte, so expectedSha256 must be lowercase hex
        // to match; for example, the byte 0x0a becomes "0a".
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        // On a mismatch the destination is removed before the throw.
        if (copied != expectedByteLength || actual != expectedSha256) {
            destination.delete()
            throw IOException("Media copy does not match its length or SHA-256")
        }
    }

    override fun syncDirectory(directory: File) {
        // Opening the directory itself for reading and forcing it makes its entry changes, such as
        // a rename, durable.
        FileChannel.open(directory.toPath(), StandardOpenOption.READ).use { it.force(true) }
    }

    override fun atomicMove(partial: File, destination: File) {
        // A rename within one directory is atomic: readers see the old file or the whole new one.
        if (!partial.renameTo(destination)) throw IOException("Cannot move $partial into place")
    }
}
