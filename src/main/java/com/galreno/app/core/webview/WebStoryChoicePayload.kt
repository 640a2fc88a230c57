package com.galreno.app.core.webview

/**
 * Visible only inside this file; pairs a story id with a choice.
 */
private data class WebStoryChoicePayload(
    val storyId: String,
    val choice: String,
)
