package com.galreno.app.core.webview

import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

/**
 * Under the runtime mutex, drops the due-story refresh job reference only if it matches self.
 */
internal suspend fun ProductionWebAppRuntime.clearDueStoryRefreshJob(self: Job?) {
    mutex.withLock {
        if (dueStoryRefreshJob === self) {
            dueStoryRefreshJob = null
        }
    }
}
