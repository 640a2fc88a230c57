/*
 * Four outcomes of a durable travel request; only Queued and PersistedButQueueFailed carry the
 * saved pending generation.
 */
package com.galreno.app.feature.dashboard

sealed interface DurableTravelResult {
    data class Queued(val pending: PendingTravelGeneration) : DurableTravelResult

    data class PersistedButQueueFailed(
        val pending: PendingTravelGeneration,
    ) : DurableTravelResult

    data object Failure : DurableTravelResult

    data object Unavailable : DurableTravelResult
}
