package com.galreno.app.feature.dashboard

import com.galreno.app.core.database.LocalPetMemoryState

private val sentenceBoundary = Regex("(?<=[.!?…])\\s+")

/**
 * Cleans a backend line before it is shown or saved: collapses spaces, drops wrapping quotes, drops
 * sentences asking the owner's name once a name is remembered and sentences repeating a memory
 * that has expired by nowEpochMillis, and caps the result at 400 characters.
 */
fun sanitizeProactiveReply(reply: String, memory: LocalPetMemoryState, nowEpochMillis: Long): String {
    val knowsName = memory.memories.any { it.kind == "name" || it.normalizedKey.startsWith("name") }
    val expired = memory.memories
        .filter { it.expiresAtEpochMillis?.let { expiry -> expiry <= nowEpochMillis } == true }
        .map { it.text.lowercase() }
    return reply.replace(Regex("\\s+"), " ").trim().trim('"', '«', '»', '“', '”').trim()
        .split(sentenceBoundary)
        .filterNot { sentence ->
            val lowered = sentence.lowercase()
            (knowsName && lowered.contains("как тебя зовут")) || expired.any { it.isNotBlank() && lowered.contains(it) }
        }
        .joinToString(" ")
        .take(400)
        .trim()
}
