package com.galreno.app.core.database

import com.galreno.app.core.model.ScheduledStory

/**
 * A stored scheduled story with the owner's choice and its result, once they exist.
 */
data class LocalScheduledStory(
    val ownerId: String,
    val story: ScheduledStory,
    val choiceRequestKey: String? = null,
    val pendingChoice: String? = null,
    val selectedChoice: String? = null,
    val resultText: String? = null,
    val resultReaction: String? = null,
    val resultConsequence: String? = null,
    val resultExperienceGained: Int? = null,
    val resultImageUrl: String? = null,
    val resultVideoUrl: String? = null,
    val notifiedAtEpochMillis: Long? = null,
)
