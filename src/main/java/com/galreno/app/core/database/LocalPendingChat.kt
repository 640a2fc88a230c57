package com.galreno.app.core.database

/**
 * A chat request kept until its reply is applied. requestPayloadJson is the body sent to the
 * backend and responseText the reply received, so a retry neither resends nor re-asks.
 */
data class LocalPendingChat(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val message: String,
    val createdAtEpochMillis: Long,
    val responseText: String? = null,
    val completedAtEpochMillis: Long? = null,
    val requestPayloadJson: String? = null,
)
