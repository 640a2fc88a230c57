/*
 * Under the runtime mutex, releases the ambient job and execution slots only if they still hold
 * the caller's values.
 */
package com.galreno.app.core.webview

import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

internal suspend fun ProductionWebAppRuntime.clearAmbientScheduledJob(
    self: Job,
    identity: ProductionWebAppRuntime.AmbientExecutionIdentity,
) {
    mutex.withLock {
        if (ambientJob === self) {
            ambientJob = null
        }
        if (activeAmbientExecution == identity) {
            activeAmbientExecution = null
        }
        // Runs even when neither slot matched.
        clearAmbientUiLocked(identity)
    }
}
