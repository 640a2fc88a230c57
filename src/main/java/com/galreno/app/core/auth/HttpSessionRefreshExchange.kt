package com.galreno.app.core.auth

import com.galreno.app.core.model.SensitiveToken
import org.json.JSONObject

/**
 * Refreshes through SessionRefreshEndpoint; a base URL that fails its checks gives Failure without a
 * request.
 */
class HttpSessionRefreshExchange(
    private val baseUrl: String,
    private val allowInsecureLocalhost: Boolean,
) : SessionRefreshExchange {
    override suspend fun refresh(refreshToken: SensitiveToken): SessionRefreshResult {
        val endpoint = SessionRefreshEndpoint.fromBaseUrl(baseUrl, allowInsecureLocalhost)
            ?: return SessionRefreshResult.Failure
        return postSessionRequest(endpoint.url, JSONObject().put("refreshToken", refreshToken.reveal()))
    }
}
