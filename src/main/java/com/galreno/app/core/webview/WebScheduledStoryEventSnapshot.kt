/*
 * Wraps one scheduled story snapshot under a single story field for kotlinx serialization.
 */
package com.galreno.app.core.webview

import kotlinx.serialization.Serializable

@Serializable
data class WebScheduledStoryEventSnapshot(
    val story: WebScheduledStorySnapshot,
)
