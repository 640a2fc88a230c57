package com.galreno.app.core.analytics

import java.util.UUID

/**
 * Builds events for one app build. Names are lower snake case of at most 64 characters; at most
 * 20 properties, with snake-case keys and values of at most 256 characters. Anything else throws.
 */
class AnalyticsEventFactory(
    private val appVersion: String,
    private val buildNumber: Long,
    private val environment: String,
    private val distributionChannel: String,
    private val nowEpochMillis: () -> Long,
) {
    fun create(sessionId: String, name: String, properties: Map<String, String>): AnalyticsEvent {
        require(NamePattern.matches(name)) { "invalid event name" }
        require(properties.size <= 20) { "too many properties" }
        properties.forEach { (key, value) ->
            require(NamePattern.matches(key) && value.length <= 256) { "invalid property" }
        }
        return AnalyticsEvent(
            eventId = UUID.randomUUID().toString(),
            sessionId = sessionId,
            name = name,
            occurredAtEpochMillis = nowEpochMillis(),
            appVersion = appVersion,
            buildNumber = buildNumber,
            environment = environment,
            distributionChannel = distributionChannel,
            properties = properties,
        )
    }

    private companion object {
        val NamePattern = Regex("[a-z][a-z0-9_]{0,63}")
    }
}
