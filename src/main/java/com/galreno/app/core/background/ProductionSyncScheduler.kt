package com.galreno.app.core.background

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * The production sync that runs while the app is closed: create recovery with outbox dispatch
 * under galreno-mvp-sync, and the outfit, travel and story completion sync under
 * galreno-story-sync. The debug push carousel cancels both while it runs.
 */
object ProductionSyncScheduler {
    fun enqueue(context: Context) {
        val workManager = WorkManager.getInstance(context)
        workManager.enqueueUniquePeriodicWork(
            "galreno-mvp-sync",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<CreateSyncWorker>(15, TimeUnit.MINUTES)
                .setConstraints(connectedNetwork())
                .build(),
        )
        workManager.enqueueUniquePeriodicWork(
            "galreno-story-sync",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<CompletionSyncWorker>(15, TimeUnit.MINUTES)
                .setConstraints(connectedNetwork())
                .build(),
        )
    }
}
