package com.galreno.app.feature.dashboard

import com.galreno.app.core.database.LocalPetMemoryState
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The summary and up to 30 remembered facts, one per line; null when nothing is remembered.
 */
fun existingMemoryBrief(state: LocalPetMemoryState): String? =
    (listOfNotNull(state.summary?.takeIf { it.isNotBlank() }) + state.memories.take(30).map { "- ${it.text}" })
        .takeIf { it.isNotEmpty() }
        ?.joinToString("\n")

fun pendingLearningPayloads(state: LocalPetMemoryState): List<JsonObject> =
    state.learnings.filter { it.status == "pending" }.map { learning ->
        buildJsonObject {
            put("learningId", learning.learningId)
            put("observation", learning.observation)
            put("patternKey", learning.patternKey)
            put("kind", learning.kind)
            put("confidence", learning.confidence)
            put("importance", learning.importance)
            put("recurrenceCount", learning.recurrenceCount)
        }
    }

fun existingMemoryPayloads(state: LocalPetMemoryState): List<JsonObject> =
    state.memories.map { memory ->
        buildJsonObject {
            put("id", memory.memoryId)
            put("kind", memory.kind)
            put("text", memory.text)
            put("normalizedKey", memory.normalizedKey)
            put("memoryClass", memory.memoryClass)
            put("confidence", memory.confidence)
            put("importance", memory.importance)
        }
    }
