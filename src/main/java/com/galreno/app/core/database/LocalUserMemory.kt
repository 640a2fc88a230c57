package com.galreno.app.core.database

/**
 * A fact the pet remembers about its owner.
 */
data class LocalUserMemory(
    val memoryId: String,
    val kind: String,
    val text: String,
    val normalizedKey: String,
    val confidence: Double,
    val importance: Double,
    val memoryClass: String,
    val recordedAtEpochMillis: Long,
    val occurredAtEpochMillis: Long?,
    val dueAtEpochMillis: Long?,
    val expiresAtEpochMillis: Long?,
    val lastMentionedAtEpochMillis: Long?,
    val mentionCount: Int,
    val tags: List<String>,
)
