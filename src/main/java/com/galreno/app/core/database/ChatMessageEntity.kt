/*
 * Room table of chat lines, one row per owner, pet and message id.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * One chat line, by the user or by the pet.
 */
@Entity(
    tableName = "chat_messages",
    primaryKeys = ["ownerId", "petId", "messageId"],
    indices = [
        Index(value = ["ownerId", "petId", "createdAtEpochMillis"], name = "index_chat_owner_pet_created"),
    ],
)
/**
 * The owner, pet and created-time index lets a pet's history be read in time order; role is plain
 * text.
 */
data class ChatMessageEntity(
    val ownerId: String,
    val petId: String,
    val messageId: String,
    val role: String,
    val text: String,
    val createdAtEpochMillis: Long,
)
