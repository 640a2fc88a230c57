package com.galreno.app.core.background

import com.galreno.app.core.database.LocalCompletionNotification
import com.galreno.app.core.network.AuthenticatedFeatureClient
import com.galreno.app.core.network.AuthenticatedFeatureResult
import com.galreno.app.core.network.FeatureHttpRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Tells the backend which notifications were shown on this device, so its push outbox does not
 * deliver the same completions again. Only a 2xx counts as acknowledged.
 */
class ServerPushOutboxAcknowledger(private val client: AuthenticatedFeatureClient) {
    suspend fun acknowledge(notifications: List<LocalCompletionNotification>): Boolean {
        val consumed = JSONArray()
        notifications.forEach { notification ->
            consumed.put(
                JSONObject()
                    .put("kind", notification.kind.name)
                    .put("stableKey", notification.stableKey)
            )
        }
        val body = JSONObject().put("notifications", consumed).toString().toByteArray(Charsets.UTF_8)
        val result = client.execute(FeatureHttpRequest("POST", "/api/android/push/outbox/ack", body))
        return result is AuthenticatedFeatureResult.Response && result.response.statusCode in 200..299
    }
}
