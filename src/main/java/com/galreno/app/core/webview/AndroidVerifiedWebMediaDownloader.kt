package com.galreno.app.core.webview

import com.galreno.app.core.network.StaticMediaUrlPolicy
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Opens media bodies over HTTP(S) for URLs the policy allows. Redirects are not followed, so a
 * body always comes from the URL that was checked; any status but 200 and any body longer than
 * allowed fail.
 */
internal class AndroidVerifiedWebMediaDownloader(
    private val urlPolicy: StaticMediaUrlPolicy,
) : WebMediaDownloadOpener {
    override fun open(sourceUrl: String, maxResourceBytes: Long): WebMediaDownload {
        if (!urlPolicy.allows(sourceUrl)) throw IOException("Media URL is not allowed")
        val connection = URL(sourceUrl).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Media request answered ${connection.responseCode}")
            }
            val declaredLength = connection.contentLengthLong.takeIf { it >= 0 }
            if (declaredLength != null && declaredLength > maxResourceBytes) {
                throw IOException("Media body too large")
            }
            val body = connection.inputStream
            return object : WebMediaDownload {
                override val declaredLength: Long? = declaredLength
                override val declaredMimeType: String? = connection.contentType

                override fun read(buffer: ByteArray): Int = body.read(buffer)

                override fun close() {
                    body.close()
                    connection.disconnect()
                }
            }
        } catch (error: IOException) {
            connection.disconnect()
            throw error
        }
    }
}
