package com.galreno.app.core.auth

import com.galreno.app.core.model.Session
import org.json.JSONObject
import java.net.URI

/**
 * Gets a guest session for an installation id from `api/auth/guest`, beside the refresh endpoint and
 * under the same URL checks. Null when the backend gives none.
 */
class HttpGuestSessionExchange(
    private val baseUrl: String,
    private val allowInsecureLocalhost: Boolean,
) {
    suspend fun exchange(installationId: String): Session? {
        val refreshUrl = SessionRefreshEndpoint.fromBaseUrl(baseUrl, allowInsecureLocalhost)?.url ?: return null
        val guestUrl = URI(refreshUrl).resolve("guest").toASCIIString()
        val result = postSessionRequest(guestUrl, JSONObject().put("installationId", installationId))
        return (result as? SessionRefreshResult.Success)?.session
    }
}
