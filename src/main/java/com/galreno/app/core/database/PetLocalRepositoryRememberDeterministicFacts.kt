/*
 * Writes each deterministic fact as a new user memory for one owner and pet, first deleting any
 * memories stored under the same key. Text is clipped to 500 characters, the key to 160, and
 * confidence and importance are clamped to 0..1. ensureMemoryState runs once, after all facts are
 * written.
 */
package com.galreno.app.core.database

import java.util.UUID

internal suspend fun PetLocalRepository.rememberDeterministicFacts(
    ownerId: String,
    petId: String,
    facts: List<DeterministicMemoryFact>,
    nowEpochMillis: Long,
) {
    facts.forEach { fact ->
        dao.deleteUserMemoriesByKey(ownerId, petId, fact.normalizedKey.take(160))
        dao.upsertUserMemory(
            UserMemoryEntity(
                ownerId = ownerId,
                petId = petId,
                memoryId = UUID.randomUUID().toString(),
                kind = fact.kind,
                text = fact.text.take(500),
                normalizedKey = fact.normalizedKey.take(160),
                confidence = fact.confidence.coerceIn(0.0, 1.0),
                importance = fact.importance.coerceIn(0.0, 1.0),
                memoryClass = memoryClass(fact.kind, fact.normalizedKey),
                nowEpochMillis,
                null,
                fact.dueAtEpochMillis,
                null,
                null,
                0,
                tagsJson(fact.tags),
                nowEpochMillis,
            ),
        )
    }
    ensureMemoryState(ownerId, petId, nowEpochMillis)
}
