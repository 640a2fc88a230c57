package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

/**
 * Pairs a story id with a choice, as the page sends it.
 */
@Serializable
data class WebStoryChoicePayload(
    val storyId: String,
    val choice: String,
)
