/*
 * Registers a pending push token with a configured server endpoint as background work. doWork
 * reads the pending token and the last registered token from private shared preferences, then
 * loads the session and installation id. It calls register, which POSTs a JSON body with a bearer
 * access token and returns the HTTP status. doWork maps that status to success, failure or retry.
 * Only a 2xx status records the token as registered, so later runs with the same token stop early.
 */
package com.galreno.app.core.push

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.galreno.app.BuildConfig
import com.galreno.app.core.auth.AndroidInstallationIdProvider
import com.galreno.app.core.auth.SessionLoadResult
import com.galreno.app.core.auth.androidSessionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class PushTokenRegistrationWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        val endpoint = BuildConfig.PUSH_TOKEN_ENDPOINT.trim()
        // An empty endpoint counts as success, so no retry is scheduled when none is configured.
        if (endpoint.isEmpty()) return Result.success()
        if (!isAllowedEndpoint(endpoint, BuildConfig.DEBUG)) return Result.failure()

        val preferences = applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val token = preferences.getString(KEY_PENDING_TOKEN, null)
            ?.takeIf { it.isNotBlank() && it.length <= MaxTokenLength }
            ?: return Result.success()
        // Stops when the server has already accepted this exact token.
        if (preferences.getString(KEY_REGISTERED_TOKEN, null) == token) return Result.success()

        val sessionRepository = androidSessionRepository(applicationContext)
        val session = when (val loaded = sessionRepository.load()) {
            is SessionLoadResult.Success -> loaded.session
            // An empty session or a load failure retries later, while a corrupt session fails
            // permanently.
            SessionLoadResult.Empty -> return Result.retry()
            SessionLoadResult.Corrupt -> return Result.failure()
            SessionLoadResult.Failure -> return Result.retry()
        }
        val deviceId = AndroidInstallationIdProvider(applicationContext).getOrCreate()
            ?: return Result.retry()
        // Any exception from register, such as a connection or timeout error, becomes null and
        // leads to a retry.
        val status = runCatching {
            register(endpoint, deviceId, token, session.accessToken.reveal())
        }.getOrNull() ?: return Result.retry()
        return when {
            status in 200..299 -> {
                // apply writes asynchronously, and this value is what the early token comparison
                // checks on the next run.
                preferences.edit()
                    .putString(KEY_REGISTERED_TOKEN, token)
                    .apply()
                Result.success()
            }
            // Requests the server rejects outright are not retried.
            status == 400 || status == 404 || status == 405 || status == 422 -> Result.failure()
            else -> Result.retry()
        }
    }

    private suspend fun register(
        endpoint: String,
        deviceId: String,
        pushToken: String,
        accessToken: String
    ): Int = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("deviceId", deviceId)
            .put("pushToken", pushToken)
            .put("platform", "android")
            .toString()
            .toByteArray(Charsets.UTF_8)
        // The connection is closed in finally whether writing the body or reading the status
        // succeeds or throws.
        val connection = (URL(endpoint).openConnection() as HttpURLConnection)
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.doOutput = true
            connection.setRequestProperty("Authorization", "Bearer $accessToken")
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // Sends a Content-Length equal to the byte count, so a 120-byte body declares 120
            // instead of being chunked.
            connection.setFixedLengthStreamingMode(body.size)
            connection.outputStream.use { it.write(body) }
            // HTTP error statuses come back here as numbers for doWork to classify, rather than as
            // exceptions.
            connection.responseCode
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val PREFS = "galreno-push-token"
        const val KEY_PENDING_TOKEN = "pending-token"
        const val KEY_REGISTERED_TOKEN = "registered-token"
    }
}
