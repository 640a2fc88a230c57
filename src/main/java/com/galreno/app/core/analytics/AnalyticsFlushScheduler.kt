package com.galreno.app.core.analytics

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object AnalyticsFlushScheduler {
    /**
     * Called after every stored event; KEEP folds them into the flush already queued, which
     * uploads everything stored by the time it runs.
     */
    fun enqueue(context: Context) {
        val request = OneTimeWorkRequestBuilder<AnalyticsFlushWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork("galreno-analytics-flush", ExistingWorkPolicy.KEEP, request)
    }
}
