/*
 * Clears the stored foreground refresh job under the mutex, but only if it is still this job.
 */
package com.galreno.app.core.webview

import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

internal suspend fun ProductionWebAppRuntime.clearForegroundRefreshJob(job: Job) {
    mutex.withLock {
        if (foregroundRefreshJob === job) foregroundRefreshJob = null
    }
}
