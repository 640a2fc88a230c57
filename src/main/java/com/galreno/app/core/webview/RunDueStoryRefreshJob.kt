/*
 * Runs one due-story refresh and, on success, merges its event snapshot into the dashboard state
 * under the mutex and emits it. The job slot is cleared on every exit, even on cancellation.
 */
package com.galreno.app.core.webview

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun ProductionWebAppRuntime.runDueStoryRefreshJob(
    durableRuntime: DurableEventStoryRuntime,
    petId: String,
) {
    // Captured before any suspension so the finally block clears exactly this job, not a later
    // one.
    val currentJob = currentCoroutineContext()[Job]
    try {
        // Cancellation is rethrown; any other exception becomes a LocalData failure, which skips
        // both the sync and the state update.
        val result = try {
            durableRuntime.refreshDueStory()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            EventStoryResult.Failure(EventStoryFailureKind.LocalData)
        }
        if (
            result is EventStoryResult.Success &&
            result.value.status in setOf(DueStoryRefreshStatus.Pending, DueStoryRefreshStatus.Saved)
        ) {
            // Schedule the outbound completion sync for pending or saved stories.
            gateway.enqueueEventStoryCompletionSync()
        }
        val snapshot = mutex.withLock {
            // Stale results are dropped if the runtime closed, the durable runtime was replaced,
            // or another pet is now shown.
            if (closed || eventStoryRuntime !== durableRuntime) {
                return@withLock null
            }
            val dashboard = runtimeState as? ProductionWebAppRuntime.RuntimeState.Dashboard ?: return@withLock null
            if (dashboard.uiState.pet.petId != petId) return@withLock null
            val refreshed = (result as? EventStoryResult.Success)?.value ?: return@withLock null
            val updated = dashboard.withEventSnapshot(refreshed.snapshot)
            // An unchanged dashboard causes no revision bump and no emit.
            if (updated == dashboard) return@withLock null
            runtimeState = updated
            revisionSequence += 1
            snapshotFor(runtimeState)
        }
        if (snapshot != null) emitStateChanged(snapshot)
    } finally {
        withContext(NonCancellable) { clearDueStoryRefreshJob(currentJob) }
    }
}
