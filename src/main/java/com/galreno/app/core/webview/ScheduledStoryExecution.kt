/*
 * Value record of a story id, a request key and a choice string.
 */
package com.galreno.app.core.webview

data class ScheduledStoryExecution(
    val storyId: String,
    val requestKey: String,
    val choice: String,
)
