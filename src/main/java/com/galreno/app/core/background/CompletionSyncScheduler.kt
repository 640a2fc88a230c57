package com.galreno.app.core.background

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object CompletionSyncScheduler {
    /**
     * Runs CompletionSyncWorker once a network is connected. KEEP leaves a sync already pending in
     * place, like the create sync.
     */
    fun enqueue(context: Context) {
        val request = OneTimeWorkRequestBuilder<CompletionSyncWorker>()
            .setConstraints(connectedNetwork())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, CreateSyncBackoffSeconds, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork("galreno-completion-sync", ExistingWorkPolicy.KEEP, request)
    }
}
