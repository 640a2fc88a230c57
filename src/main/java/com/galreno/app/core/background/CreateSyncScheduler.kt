/*
 * Enqueues a one-off CreateSyncWorker run that waits for a connected network and backs off
 * exponentially when the worker asks to retry; connectedNetwork is also the constraint of both
 * periodic syncs.
 */
package com.galreno.app.core.background

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object CreateSyncScheduler {
    /**
     * Runs CreateSyncWorker once a network is connected, under CreateSyncUniqueWorkName.
     */
    fun enqueue(context: Context) {
        val request = OneTimeWorkRequestBuilder<CreateSyncWorker>()
            .setConstraints(connectedNetwork())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, CreateSyncBackoffSeconds, TimeUnit.SECONDS)
            .build()
        // The work is unique by name, so CreateSyncExistingPolicy decides what happens to a run
        // already queued under CreateSyncUniqueWorkName.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(CreateSyncUniqueWorkName, CreateSyncExistingPolicy, request)
    }
}

internal fun connectedNetwork(): Constraints = Constraints.Builder()
    .setRequiredNetworkType(NetworkType.CONNECTED)
    .build()
