package com.galreno.app.core.model

/**
 * A story the backend scheduled for the pet: a text, a question and four choices. createdAt is an
 * ISO-8601 instant.
 */
data class ScheduledStory(
    val storyId: String,
    val petId: String,
    val title: String,
    val text: String,
    val question: String,
    val choices: List<String>,
    val createdAt: String,
    val imageUrl: String? = null,
    val videoUrl: String? = null,
)
