package com.galreno.app.core.database

/**
 * What the pet knows about its owner: memories, learnings, the summary and profile, and when
 * extraction, consolidation and the last proactive message ran.
 */
data class LocalPetMemoryState(
    val memories: List<LocalUserMemory>,
    val learnings: List<LocalMemoryLearning>,
    val summary: String?,
    val userProfile: String?,
    val lastExtractionAtEpochMillis: Long?,
    val lastConsolidationAtEpochMillis: Long?,
    val lastProactiveAtEpochMillis: Long?,
    val proactiveLogJson: String,
)
