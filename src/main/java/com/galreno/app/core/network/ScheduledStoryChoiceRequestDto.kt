package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * The chosen answer of a story; the story id travels in the path.
 */
@Serializable
data class ScheduledStoryChoiceRequestDto(
    val requestKey: String,
    val choice: String,
)
