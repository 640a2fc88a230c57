package com.galreno.app.core.webview

import kotlinx.coroutines.sync.withLock

/**
 * Always drops the dashboard recovery job reference while holding the runtime mutex.
 */
internal suspend fun ProductionWebAppRuntime.clearDashboardRecoveryJob() {
    mutex.withLock {
        dashboardRecoveryJob = null
    }
}
