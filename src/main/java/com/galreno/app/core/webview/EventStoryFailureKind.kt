package com.galreno.app.core.webview

/** Why an event-story step failed: the backend could not be reached, or local storage failed. */
enum class EventStoryFailureKind {
    Network,
    LocalData,
}
