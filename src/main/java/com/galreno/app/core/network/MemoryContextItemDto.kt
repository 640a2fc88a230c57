/*
 * Carries one memory context item for network serialization: id, kind and text, plus optional
 * class and timestamps.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * When decoding, missing fields take their defaults: memoryClass becomes "fact" and each timestamp
 * becomes null.
 */
@Serializable
data class MemoryContextItemDto(
    val id: String,
    val kind: String,
    val text: String,
    val memoryClass: String = "fact",
    val recordedAt: String? = null,
    val occurredAt: String? = null,
    val lastMentionedAt: String? = null,
    val dueAt: String? = null,
)
