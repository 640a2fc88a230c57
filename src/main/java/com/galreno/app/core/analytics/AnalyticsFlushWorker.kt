package com.galreno.app.core.analytics

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.galreno.app.core.background.authenticatedBackground

internal class AnalyticsFlushWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Uploads stored events batch by batch and deletes each batch the backend answered for.
     * RetryLater, or no session, keeps the batch and retries the run.
     */
    override suspend fun doWork(): Result {
        val background = authenticatedBackground(applicationContext) ?: return Result.retry()
        val uploader = AnalyticsUploadClient(background.client)
        AnalyticsStore(applicationContext).use { store ->
            // Undecodable rows are skipped by loadBatch, so an empty batch ends the run.
            var batch = store.loadBatch()
            while (batch.isNotEmpty()) {
                when (uploader.upload(batch)) {
                    // A rejected batch would be refused again on every run and hold back the
                    // events behind it, so it is dropped like an accepted one.
                    AnalyticsUploadResult.Accepted,
                    AnalyticsUploadResult.Rejected -> store.delete(batch.map { it.eventId })
                    AnalyticsUploadResult.RetryLater -> return Result.retry()
                }
                batch = store.loadBatch()
            }
        }
        return Result.success()
    }
}
