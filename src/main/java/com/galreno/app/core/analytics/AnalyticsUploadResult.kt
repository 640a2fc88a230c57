/*
 * The three outcomes of one batch upload, matched exhaustively by callers.
 */
package com.galreno.app.core.analytics

internal sealed interface AnalyticsUploadResult {
    data object Accepted : AnalyticsUploadResult
    data object Rejected : AnalyticsUploadResult
    data object RetryLater : AnalyticsUploadResult
}
