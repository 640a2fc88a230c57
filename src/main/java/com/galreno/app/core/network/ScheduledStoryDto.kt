package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * A scheduled story; the result fields are set once a choice has been made.
 */
@Serializable
data class ScheduledStoryDto(
    val storyId: String,
    val petId: String,
    val title: String,
    val text: String,
    val question: String,
    val choices: List<String>,
    val createdAt: String,
    val imageUrl: String? = null,
    val videoUrl: String? = null,
    val selectedChoice: String? = null,
    val resultText: String? = null,
    val resultReaction: String? = null,
    val resultConsequence: String? = null,
    val resultExperienceGained: Int? = null,
    val resultImageUrl: String? = null,
    val resultVideoUrl: String? = null,
)
