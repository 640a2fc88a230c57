package com.galreno.app.core.analytics

import kotlinx.serialization.Serializable

/**
 * One product event as stored and uploaded. eventId is the deduplication key; the build fields
 * tell which app produced it.
 */
@Serializable
data class AnalyticsEvent(
    val eventId: String,
    val sessionId: String,
    val name: String,
    val occurredAtEpochMillis: Long,
    val appVersion: String,
    val buildNumber: Long,
    val environment: String,
    val distributionChannel: String,
    val platform: String = "android",
    val properties: Map<String, String> = emptyMap(),
)
