package com.galreno.app.core.analytics

import kotlinx.serialization.Serializable

/**
 * schemaVersion defaults to 1, so building a batch needs only the events list.
 */
@Serializable
data class AnalyticsBatch(
    val schemaVersion: Int = 1,
    val events: List<AnalyticsEvent>
)
