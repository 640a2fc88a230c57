/*
 * Sends a batch of one to fifty events as a single JSON POST through the authenticated client and
 * maps the outcome to an upload result. A 2xx status is Accepted; 400, 413 and 422 are Rejected;
 * any other status, and every network or session failure, is RetryLater, which tells the caller
 * whether to drop the batch or try again.
 */
package com.galreno.app.core.analytics

import com.galreno.app.core.network.AuthenticatedFeatureClient
import com.galreno.app.core.network.AuthenticatedFeatureResult
import com.galreno.app.core.network.FeatureHttpRequest
import kotlinx.serialization.json.Json

internal class AnalyticsUploadClient(private val client: AuthenticatedFeatureClient) {
    private val json = Json {
        encodeDefaults = true
        explicitNulls = false
        exceptionsWithDebugInfo = false
    }

    suspend fun upload(events: List<AnalyticsEvent>): AnalyticsUploadResult {
        require(events.isNotEmpty() && events.size <= 50)
        val body = json.encodeToString(AnalyticsBatch(events = events)).toByteArray(Charsets.UTF_8)
        // A body over 131072 bytes is Rejected without sending any request.
        if (body.size > MaxBatchBytes) return AnalyticsUploadResult.Rejected
        return when (val result = client.execute(FeatureHttpRequest("POST", "/api/android/analytics/events", body))) {
            is AuthenticatedFeatureResult.Response -> when (result.response.statusCode) {
                in 200..299 -> AnalyticsUploadResult.Accepted
                400, 413, 422 -> AnalyticsUploadResult.Rejected
                else -> AnalyticsUploadResult.RetryLater
            }
            AuthenticatedFeatureResult.NetworkFailure,
            AuthenticatedFeatureResult.RefreshUnavailable,
            AuthenticatedFeatureResult.SessionInvalid,
            AuthenticatedFeatureResult.SessionUnavailable,
            -> AnalyticsUploadResult.RetryLater
        }
    }

    private companion object {
        const val MaxBatchBytes = 128 * 1024
    }
}
