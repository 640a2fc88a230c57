package com.galreno.app.core.database

/**
 * Something the pet lived through (a story it finished, a trip it came back from) that its replies
 * may mention.
 */
data class LocalCharacterExperience(
    val id: String,
    val kind: String,
    val title: String,
    val text: String,
    val occurredAtEpochMillis: Long,
)
