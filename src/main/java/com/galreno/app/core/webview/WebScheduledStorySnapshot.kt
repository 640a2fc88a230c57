package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

/**
 * A stored event story as the page shows it: the question, its choices, the choice in flight or
 * made, and the result once the backend answered.
 */
@Serializable
data class WebScheduledStorySnapshot(
    val storyId: String,
    val title: String,
    val text: String,
    val question: String,
    val choices: List<String>,
    val pendingChoice: String? = null,
    val selectedChoice: String? = null,
    val result: WebScheduledStoryResultSnapshot? = null,
)
