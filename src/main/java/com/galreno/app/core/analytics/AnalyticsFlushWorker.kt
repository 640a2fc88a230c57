package com.galreno.app.core.analytics

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

internal class AnalyticsFlushWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Returns success on every run, so WorkManager never schedules a retry.
     */
    override suspend fun doWork(): Result = Result.success()
}
