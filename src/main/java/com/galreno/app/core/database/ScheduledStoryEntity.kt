/*
 * Room row for one story scheduled for an owner's pet, keyed by ownerId and storyId, so the same
 * story id can appear once per owner. The (ownerId, petId) index serves lookups of an owner's
 * stories for one pet. The nullable columns hold the choice request, the result and the
 * notification time.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * A scheduled story with the player's choice and its result as they arrive.
 */
@Entity(
    tableName = "scheduled_stories",
    primaryKeys = ["ownerId", "storyId"],
    indices = [
        Index(value = ["ownerId", "petId"], name = "index_scheduled_story_owner_pet"),
    ],
)
/**
 * The choices are stored as four fixed columns, choice0 to choice3, rather than as a list. Times
 * are kept two ways: createdAt as text and notifiedAtEpochMillis as epoch millis.
 */
data class ScheduledStoryEntity(
    val ownerId: String,
    val storyId: String,
    val petId: String,
    val title: String,
    val text: String,
    val question: String,
    val choice0: String,
    val choice1: String,
    val choice2: String,
    val choice3: String,
    val createdAt: String,
    val imageUrl: String?,
    val videoUrl: String?,
    val choiceRequestKey: String?,
    val pendingChoice: String?,
    val selectedChoice: String?,
    val resultText: String?,
    val resultReaction: String?,
    val resultConsequence: String?,
    val resultExperienceGained: Int?,
    val resultImageUrl: String?,
    val resultVideoUrl: String?,
    val notifiedAtEpochMillis: Long?,
)
