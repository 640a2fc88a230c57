package com.galreno.app.core.webview

/**
 * The result of asking for the due story, with the pet's open story as the page should show it
 * (null when none is open).
 */
data class DueStoryRefresh(
    val status: DueStoryRefreshStatus,
    val snapshot: WebScheduledStoryEventSnapshot?,
)
