/*
 * Stores the latest Firebase messaging token in private preferences and schedules a one-time
 * WorkManager job to register it. refreshFirebaseToken fetches the current token, but only when a
 * Firebase app is initialized. The messaging service also calls acceptToken directly when the
 * token rotates.
 */
package com.galreno.app.core.push

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit

object PushTokenRegistrationScheduler {
    fun refreshFirebaseToken(context: Context) {
        if (FirebaseApp.getApps(context).isEmpty()) return
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            acceptToken(context, token)
        }
    }

    fun acceptToken(context: Context, token: String) {
        // Blank or overlong tokens are ignored, and no work is scheduled for them.
        if (token.isBlank() || token.length > MaxTokenLength) return
        // A newer token overwrites the stored pending one before any job runs.
        context.getSharedPreferences("galreno-push-token", Context.MODE_PRIVATE)
            .edit().putString("pending-token", token).apply()
        enqueue(context)
    }

    private fun enqueue(context: Context) {
        // The job waits for network connectivity and retries with exponential backoff that starts
        // at 10 seconds.
        val request = OneTimeWorkRequest.Builder(PushTokenRegistrationWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
            .build()
        // REPLACE under one unique name makes a new token cancel any queued registration, so at
        // most one job is pending.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "galreno-push-token-registration",
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }
}
