package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * A chat request kept until its reply is applied, with the payload sent and the reply received.
 */
@Entity(
    tableName = "pending_chats",
    primaryKeys = ["ownerId", "requestKey"],
    indices = [
        Index(value = ["ownerId", "petId", "createdAtEpochMillis"], name = "index_pending_chat_owner_pet_created"),
    ],
)
data class PendingChatEntity(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val message: String,
    val createdAtEpochMillis: Long,
    val responseText: String?,
    val completedAtEpochMillis: Long?,
    val requestPayloadJson: String?,
)
