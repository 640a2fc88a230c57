/*
 * Applies a batch of memory operations for one owner and pet. Each operation is dispatched by its
 * "type" text to store, delete, capture, promote or prune user facts and learnings; unknown types
 * are skipped. Summary and profile rewrites are not handled in the loop: afterwards the last
 * rewrite of each kind is picked, falling back to the stored state. All results are then written
 * back as a single memory state row.
 */
package com.galreno.app.core.database

import kotlinx.serialization.json.JsonObject

internal suspend fun PetLocalRepository.applyMemoryOperations(
    ownerId: String,
    petId: String,
    operations: List<JsonObject>,
    nowEpochMillis: Long,
    recordConsolidation: Boolean = false,
) {
    // Only the first 120 operations are dispatched, but the rewrite scans below still read the
    // whole list.
    operations.take(120).forEach { operation ->
        when (operation.text("type")) {
            "remember_user_fact", "replace_user_fact" -> rememberOperation(ownerId, petId, operation, nowEpochMillis)
            "forget_user_fact" -> {
                val key = operation.text("normalizedKey")
                val matchText = operation.text("matchText")
                when {
                    // An explicit key takes precedence over matchText, and "*" removes every user
                    // memory for this pet.
                    key == "*" -> dao.deleteUserMemories(ownerId, petId)
                    key?.isNotBlank() == true -> dao.deleteUserMemoriesByKey(ownerId, petId, key)
                    matchText?.isNotBlank() == true -> {
                        // Matching is a case-insensitive substring test: matchText "Cats" hits
                        // "likes cats", then deletes all memories sharing that memory's
                        // normalizedKey.
                        val needle = matchText.lowercase()
                        dao.getUserMemories(ownerId, petId)
                            .filter { it.text.lowercase().contains(needle) }
                            .forEach { dao.deleteUserMemoriesByKey(ownerId, petId, it.normalizedKey) }
                    }
                }
            }
            "capture_learning" -> captureLearning(ownerId, petId, operation, nowEpochMillis)
            "promote_learning" -> {
                val learningId = operation.text("learningId")
                val memory = operation["memory"] as? JsonObject
                // Both fields are required, and the memory is stored before the learning is marked
                // promoted.
                if (learningId != null && memory != null) {
                    rememberOperation(ownerId, petId, memory, nowEpochMillis)
                    dao.updateMemoryLearningStatus(ownerId, petId, learningId, "promoted", nowEpochMillis)
                }
            }
            "prune_learning" -> operation.text("learningId")?.let { learningId ->
                dao.updateMemoryLearningStatus(ownerId, petId, learningId, "pruned", nowEpochMillis)
            }
        }
    }
    val current = dao.getPetMemoryState(ownerId, petId)
    // Only the last rewrite counts. If that rewrite has no content, the stored summary is kept,
    // not an earlier rewrite.
    val latestSummary = operations.asReversed().firstOrNull { it.text("type") == "rewrite_summary" }?.text("content") ?: current?.summary
    val latestProfile = operations.asReversed().firstOrNull { it.text("type") == "rewrite_user_profile" }?.text("content") ?: current?.userProfile
    // Only one run timestamp advances, chosen by recordConsolidation; the other is carried over
    // unchanged.
    dao.upsertPetMemoryState(
        PetMemoryStateEntity(
            ownerId = ownerId,
            petId = petId,
            summary = latestSummary,
            userProfile = latestProfile,
            lastExtractionAtEpochMillis = if (recordConsolidation) current?.lastExtractionAtEpochMillis else nowEpochMillis,
            lastConsolidationAtEpochMillis = if (recordConsolidation) nowEpochMillis else current?.lastConsolidationAtEpochMillis,
            lastProactiveAtEpochMillis = current?.lastProactiveAtEpochMillis,
            proactiveLogJson = current?.proactiveLogJson ?: "[]",
            updatedAtEpochMillis = nowEpochMillis,
        )
    )
}
