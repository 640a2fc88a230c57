/*
 * Room row recording that one chat reply was applied to a pet.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * A chat reply already applied to the pet.
 */
@Entity(
    tableName = "applied_chat_responses",
    primaryKeys = ["ownerId", "requestKey"],
    indices = [
        Index(value = ["ownerId", "petId"]),
    ],
)
/**
 * Keyed by owner and request key, so one request holds at most one row; the owner-pet index covers
 * per-pet queries.
 */
data class AppliedChatResponseEntity(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val happinessDelta: Int,
    val complimentKey: String?,
    val appliedAtEpochMillis: Long,
)
