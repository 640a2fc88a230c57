package com.galreno.app.core.database

/** A stat loses one point per interval of this length, the pace the dashboard polls at. */
internal const val StatDecayIntervalMillis: Long = 900_000L

/**
 * Takes one point off the value for each full interval since its tick, down to 0, and moves the
 * tick on by the intervals spent so the remainder still counts next time.
 */
internal fun decayStat(value: Int, tickAtEpochMillis: Long, nowEpochMillis: Long): DecayedStat {
    val intervals = ((nowEpochMillis - tickAtEpochMillis) / StatDecayIntervalMillis).coerceAtLeast(0L)
    if (intervals == 0L) return DecayedStat(value, tickAtEpochMillis)
    return DecayedStat(
        value = (value - intervals).coerceAtLeast(0L).toInt(),
        tickAtEpochMillis = tickAtEpochMillis + intervals * StatDecayIntervalMillis,
    )
}
