package com.galreno.app.core.auth

import com.galreno.app.core.network.readBounded
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * POSTs a JSON body to a session endpoint. A 2xx body that parses as a session is Success; 400, 401
 * and 403 mean the credentials were refused; any other status, an unreadable body or an I/O error is
 * a Failure; so is a body over the parser's 64 KiB.
 */
internal suspend fun postSessionRequest(url: String, body: JSONObject): SessionRefreshResult = withContext(Dispatchers.IO) {
    val bytes = body.toString().toByteArray(Charsets.UTF_8)
    try {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.doOutput = true
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setFixedLengthStreamingMode(bytes.size)
            connection.outputStream.use { it.write(bytes) }
            when (connection.responseCode) {
                in 200..299 -> {
                    val response = connection.inputStream.use { it.readBounded(64 * 1024L) }
                    StrictSessionJsonParser.parse(response)?.let { SessionRefreshResult.Success(it) }
                        ?: SessionRefreshResult.Failure
                }
                400, 401, 403 -> SessionRefreshResult.InvalidSession
                else -> SessionRefreshResult.Failure
            }
        } finally {
            connection.disconnect()
        }
    } catch (e: IOException) {
        SessionRefreshResult.Failure
    }
}
