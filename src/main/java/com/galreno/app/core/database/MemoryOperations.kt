package com.galreno.app.core.database

import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

/** The non-blank text under key, or null when absent, blank or not a string. */
internal fun JsonObject.text(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull?.takeIf { it.isNotBlank() }

private fun JsonObject.fraction(key: String): Double =
    ((this[key] as? JsonPrimitive)?.doubleOrNull ?: 0.5).coerceIn(0.0, 1.0)

private fun JsonObject.epochMillis(key: String): Long? =
    text(key)?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }

private fun JsonObject.tags(): List<String> =
    (this["tags"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }

/** "event" for things that happen at a time (events, plans, reminders); "fact" for the rest. */
internal fun memoryClass(kind: String, normalizedKey: String): String =
    if (kind in setOf("event", "plan", "reminder") || normalizedKey.startsWith("event:")) "event" else "fact"

internal fun tagsJson(tags: Collection<String>): String =
    Json.encodeToString(JsonArray.serializer(), JsonArray(tags.distinct().map(::JsonPrimitive)))

internal fun tagsOf(json: String): List<String> =
    runCatching { Json.parseToJsonElement(json) as JsonArray }.getOrNull().orEmpty()
        .mapNotNull { (it as? JsonPrimitive)?.contentOrNull }

/**
 * Stores the memory an operation carries ("text", optional "normalizedKey", "kind", "confidence",
 * "importance", "tags" and ISO "occurredAt"/"dueAt"/"expiresAt"), replacing any memory under the
 * same key. An operation without text is skipped.
 */
internal suspend fun PetLocalRepository.rememberOperation(
    ownerId: String,
    petId: String,
    operation: JsonObject,
    nowEpochMillis: Long,
) {
    val text = operation.text("text")?.take(500) ?: return
    val kind = operation.text("kind") ?: "fact"
    val key = (operation.text("normalizedKey") ?: text.trim().lowercase()).take(160)
    dao.deleteUserMemoriesByKey(ownerId, petId, key)
    dao.upsertUserMemory(
        UserMemoryEntity(
            ownerId = ownerId,
            petId = petId,
            memoryId = operation.text("memoryId") ?: UUID.randomUUID().toString(),
            kind = kind,
            text = text,
            normalizedKey = key,
            confidence = operation.fraction("confidence"),
            importance = operation.fraction("importance"),
            memoryClass = memoryClass(kind, key),
            recordedAtEpochMillis = nowEpochMillis,
            occurredAtEpochMillis = operation.epochMillis("occurredAt"),
            dueAtEpochMillis = operation.epochMillis("dueAt"),
            expiresAtEpochMillis = operation.epochMillis("expiresAt"),
            lastMentionedAtEpochMillis = null,
            mentionCount = 0,
            tagsJson = tagsJson(operation.tags()),
            updatedAtEpochMillis = nowEpochMillis,
        ),
    )
    ensureMemoryState(ownerId, petId, nowEpochMillis)
}

/**
 * Records an observation as a pending learning. One already pending under the same "patternKey"
 * is seen again instead: its count grows and its last-seen time moves on.
 */
internal suspend fun PetLocalRepository.captureLearning(
    ownerId: String,
    petId: String,
    operation: JsonObject,
    nowEpochMillis: Long,
) {
    val observation = operation.text("observation")?.take(500) ?: return
    val patternKey = operation.text("patternKey")?.take(160)
    val existing = patternKey?.let { key ->
        dao.getMemoryLearnings(ownerId, petId).firstOrNull { it.patternKey == key && it.status == "pending" }
    }
    dao.upsertMemoryLearning(
        existing?.copy(
            observation = observation,
            recurrenceCount = existing.recurrenceCount + 1,
            lastSeenAtEpochMillis = nowEpochMillis,
        ) ?: MemoryLearningEntity(
            ownerId = ownerId,
            petId = petId,
            learningId = operation.text("learningId") ?: UUID.randomUUID().toString(),
            status = "pending",
            observation = observation,
            patternKey = patternKey,
            kind = operation.text("kind"),
            confidence = operation.fraction("confidence"),
            importance = operation.fraction("importance"),
            recurrenceCount = 1,
            firstSeenAtEpochMillis = nowEpochMillis,
            lastSeenAtEpochMillis = nowEpochMillis,
            occurredAtEpochMillis = operation.epochMillis("occurredAt"),
            dueAtEpochMillis = operation.epochMillis("dueAt"),
        ),
    )
}

/** Creates the pet's memory state row, with an empty proactive log, when it does not exist yet. */
internal suspend fun PetLocalRepository.ensureMemoryState(ownerId: String, petId: String, nowEpochMillis: Long) {
    if (dao.getPetMemoryState(ownerId, petId) != null) return
    dao.upsertPetMemoryState(
        PetMemoryStateEntity(ownerId, petId, null, null, null, null, null, "[]", nowEpochMillis),
    )
}
