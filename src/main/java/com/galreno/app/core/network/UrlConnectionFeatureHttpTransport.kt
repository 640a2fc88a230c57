package com.galreno.app.core.network

import com.galreno.app.core.auth.SessionRefreshEndpoint
import com.galreno.app.core.model.SensitiveToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URI

/**
 * Sends feature requests below [baseUrl] with HttpURLConnection. The base URL passes the same checks
 * as the refresh endpoint (plain http only for loopback with [allowInsecureLocalhost]); a failed
 * check, or a response body over 4 MiB, throws FeatureTransportException.
 */
internal class UrlConnectionFeatureHttpTransport(
    private val baseUrl: String,
    private val allowInsecureLocalhost: Boolean,
) : FeatureHttpTransport {
    override suspend fun execute(request: FeatureHttpRequest, accessToken: SensitiveToken): FeatureHttpResponse =
        withContext(Dispatchers.IO) {
            SessionRefreshEndpoint.fromBaseUrl(baseUrl, allowInsecureLocalhost)
                ?: throw FeatureTransportException("Backend base URL is not allowed")
            // The request path is taken as relative, so it stays beneath the base URL's own path.
            val url = URI(baseUrl.trim()).resolve(request.path.trimStart('/')).toURL()
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = request.method
                connection.connectTimeout = 15_000
                connection.readTimeout = 15_000
                connection.instanceFollowRedirects = false
                connection.setRequestProperty("Authorization", "Bearer ${accessToken.reveal()}")
                connection.setRequestProperty("Accept", "application/json")
                if (request.method != "GET") {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.setFixedLengthStreamingMode(request.body.size)
                    connection.outputStream.use { it.write(request.body) }
                }
                val statusCode = connection.responseCode
                val stream = if (statusCode < 400) connection.inputStream else connection.errorStream
                FeatureHttpResponse(statusCode, stream?.use { it.readBounded(MaxResponseBytes) } ?: ByteArray(0))
            } finally {
                connection.disconnect()
            }
        }

    private companion object {
        const val MaxResponseBytes = 4L * 1024 * 1024
    }
}
