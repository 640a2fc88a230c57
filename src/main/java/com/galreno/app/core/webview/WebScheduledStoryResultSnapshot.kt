/*
 * Holds three text fields and an integer experience gain, all required, for kotlinx serialization.
 */
package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

@Serializable
data class WebScheduledStoryResultSnapshot(
    val text: String,
    val reaction: String,
    val consequence: String,
    val experienceGained: Int,
)
