/*
 * Serializable chat message with role and text; a missing createdAt decodes to null.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ChatHistoryItemDto(
    val role: String,
    val text: String,
    val createdAt: String? = null
)
