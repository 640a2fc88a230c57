package com.galreno.app.core.webview

/** Saved: a new story was stored. Pending: the backend is still writing one. NotDue: nothing yet. */
enum class DueStoryRefreshStatus {
    Saved,
    Pending,
    NotDue,
}
