package com.galreno.app.core.background

import com.galreno.app.BuildConfig

/**
 * Time settings for the proactive messages. The clock offset applies only while
 * TEMPORAL_TEST_ENABLED is on, so a test build can move the clock without a device change.
 */
object TemporalTestConfig {
    val proactiveCooldownMillis: Long = BuildConfig.TEMPORAL_TEST_PROACTIVE_COOLDOWN_MILLIS

    val proactiveDailyLimitEnabled: Boolean = BuildConfig.TEMPORAL_TEST_PROACTIVE_DAILY_LIMIT

    fun nowEpochMillis(): Long = System.currentTimeMillis() +
        if (BuildConfig.TEMPORAL_TEST_ENABLED) BuildConfig.TEMPORAL_TEST_CLOCK_OFFSET_MILLIS else 0L
}
