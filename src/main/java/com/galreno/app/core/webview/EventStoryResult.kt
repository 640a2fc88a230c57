package com.galreno.app.core.webview

/**
 * Outcome of one event-story step: a value, or the kind of failure that stopped it.
 */
sealed interface EventStoryResult<out T> {
    data class Success<out T>(val value: T) : EventStoryResult<T>

    data class Failure(val kind: EventStoryFailureKind) : EventStoryResult<Nothing>
}
