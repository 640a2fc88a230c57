package com.galreno.app.core.database

/**
 * One chat line; role is "user" or "pet".
 */
data class LocalChatMessage(
    val messageId: String,
    val role: String,
    val text: String,
    val createdAtEpochMillis: Long,
)
