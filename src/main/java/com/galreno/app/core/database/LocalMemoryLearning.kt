package com.galreno.app.core.database

/**
 * An observation waiting for consolidation; status is "pending", "promoted" or "pruned".
 */
data class LocalMemoryLearning(
    val learningId: String,
    val status: String,
    val observation: String,
    val patternKey: String?,
    val kind: String?,
    val confidence: Double,
    val importance: Double,
    val recurrenceCount: Int,
    val firstSeenAtEpochMillis: Long,
    val lastSeenAtEpochMillis: Long,
    val occurredAtEpochMillis: Long?,
    val dueAtEpochMillis: Long?,
)
