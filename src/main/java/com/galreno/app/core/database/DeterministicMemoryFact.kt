package com.galreno.app.core.database

/**
 * A fact read from a chat message by fixed rules, stored without asking the backend.
 */
data class DeterministicMemoryFact(
    val kind: String,
    val text: String,
    val normalizedKey: String,
    val confidence: Double,
    val importance: Double,
    val dueAtEpochMillis: Long?,
    val tags: Collection<String>,
)
