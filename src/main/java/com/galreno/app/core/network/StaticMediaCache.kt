package com.galreno.app.core.network

import android.content.Context
import android.graphics.Bitmap
import android.util.AtomicFile
import android.util.LruCache
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * Media bytes kept on disk under the cache directory, one file per URL, and decoded images kept in
 * memory; both are keyed by URL.
 */
object StaticMediaCache {
    private const val Directory = "static-media"

    @Volatile
    private var directory: File? = null

    private val decodedImages = object : LruCache<String, Bitmap>(32 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount
    }

    /**
     * The cached bytes of [url], or those fetched now when the policy allows it. Throws
     * FeatureTransportException for a refused URL, a non-2xx status or a body over [maxBytes].
     */
    fun readBytes(context: Context, url: String, urlPolicy: StaticMediaUrlPolicy, maxBytes: Long): ByteArray {
        if (!urlPolicy.allows(url)) throw FeatureTransportException("Media URL is not allowed")
        val file = AtomicFile(fileFor(context, url))
        if (file.baseFile.exists()) {
            file.readFully().takeIf { it.size <= maxBytes }?.let { return it }
        }
        val connection = URL(url).openConnection() as HttpURLConnection
        val bytes = try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.instanceFollowRedirects = false
            if (connection.responseCode !in 200..299) throw FeatureTransportException("Media request failed")
            connection.inputStream.use { it.readBounded(maxBytes) }
        } finally {
            connection.disconnect()
        }
        val output = file.startWrite()
        try {
            output.write(bytes)
            file.finishWrite(output)
        } catch (e: Exception) {
            file.failWrite(output)
            throw e
        }
        return bytes
    }

    fun putDecodedImage(url: String, bitmap: Bitmap) {
        decodedImages.put(url, bitmap)
    }

    /**
     * Drops the decoded images and the stored bytes of every URL in [keys].
     */
    fun evict(keys: Set<String>) {
        keys.forEach { url ->
            decodedImages.remove(url)
            directory?.let { File(it, fileName(url)).delete() }
        }
    }

    private fun fileFor(context: Context, url: String): File {
        val root = directory ?: File(context.applicationContext.cacheDir, Directory).also { directory = it }
        root.mkdirs()
        return File(root, fileName(url))
    }

    private fun fileName(url: String): String =
        MessageDigest.getInstance("SHA-256").digest(url.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
