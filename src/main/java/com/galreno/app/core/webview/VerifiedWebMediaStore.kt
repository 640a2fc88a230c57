package com.galreno.app.core.webview

import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * Downloads each media source once into rootDirectory and serves the verified file from then on. A
 * body is written to a download file while its SHA-256 is computed, copied again under that hash
 * check into a partial file, and only then moved into place, so a reader never sees a torn file.
 * Concurrent calls for one source share one lock; other sources proceed in parallel.
 */
class VerifiedWebMediaStore internal constructor(
    private val rootDirectory: File,
    private val downloader: WebMediaDownloadOpener,
    private val fileOps: VerifiedMediaFileOps,
) : WebMediaMaterializer {
    private val sourceLocks = HashMap<String, SourceMaterializationLock>()

    @Throws(IOException::class)
    override fun materialize(sourceUrl: String, kind: WebMediaKind): VerifiedWebMediaAsset {
        val lock = synchronized(sourceLocks) {
            sourceLocks.getOrPut(sourceUrl) { SourceMaterializationLock() }.also { it.users += 1 }
        }
        try {
            return synchronized(lock) { materializeLocked(sourceUrl, kind) }
        } finally {
            synchronized(sourceLocks) {
                lock.users -= 1
                if (lock.users == 0) sourceLocks.remove(sourceUrl)
            }
        }
    }

    private fun materializeLocked(sourceUrl: String, kind: WebMediaKind): VerifiedWebMediaAsset {
        val name = sha256Hex(sourceUrl.toByteArray()) + "-" + kind.name.lowercase()
        val destination = File(rootDirectory, name)
        val metadata = File(rootDirectory, "$name.meta")
        // A stored file counts only with its metadata and the length recorded there.
        if (destination.isFile && metadata.isFile) {
            val (mimeType, byteLength, version) = metadata.readText().split('\n')
            if (destination.length() == byteLength.toLong()) {
                return VerifiedWebMediaAsset(destination, mimeType, byteLength.toLong(), version)
            }
        }
        if (!rootDirectory.isDirectory && !rootDirectory.mkdirs()) {
            throw IOException("Cannot create $rootDirectory")
        }
        val download = File(rootDirectory, "$name.download")
        val partial = File(rootDirectory, "$name.partial")
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            var byteLength = 0L
            val mimeType = downloader.open(sourceUrl, kind.maxResourceBytes).use { body ->
                download.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val read = body.read(buffer)
                        if (read < 0) break
                        byteLength += read
                        if (byteLength > kind.maxResourceBytes) throw IOException("Media body too large")
                        digest.update(buffer, 0, read)
                        output.write(buffer, 0, read)
                    }
                }
                if (body.declaredLength != null && body.declaredLength != byteLength) {
                    throw IOException("Media body ended early")
                }
                body.declaredMimeType?.substringBefore(';')?.trim()?.takeIf { it.isNotEmpty() }
                    ?: defaultMimeType(kind)
            }
            val version = digest.digest().toHex()
            fileOps.copyVerified(download, partial, byteLength, version)
            fileOps.atomicMove(partial, destination)
            metadata.writeText("$mimeType\n$byteLength\n$version")
            fileOps.syncDirectory(rootDirectory)
            return VerifiedWebMediaAsset(destination, mimeType, byteLength, version)
        } finally {
            download.delete()
            partial.delete()
        }
    }

    private fun defaultMimeType(kind: WebMediaKind): String = when (kind) {
        WebMediaKind.Image -> "image/png"
        WebMediaKind.Video -> "video/mp4"
    }
}

internal fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).toHex()

private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
