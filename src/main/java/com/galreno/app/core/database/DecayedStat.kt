package com.galreno.app.core.database

/**
 * Pairs a stat value with its tick time in epoch milliseconds.
 */
internal data class DecayedStat(
    val value: Int,
    val tickAtEpochMillis: Long,
)
