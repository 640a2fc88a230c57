/*
 * Runs one background sync pass that resumes durable creates for the signed-in account and then
 * shows their completion notifications. doWork first restores a session and stops with a retry
 * when none is available. It then builds an authenticated feature client and opens the local
 * database. One repository serves recovery and notification dispatch alike. Any pass that leaves
 * work unfinished reports retry so the work runs again.
 */
package com.galreno.app.core.background

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.galreno.app.BuildConfig
import com.galreno.app.core.auth.AndroidInstallationIdProvider
import com.galreno.app.core.auth.HttpSessionRefreshExchange
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.auth.SessionBootstrapCoordinator
import com.galreno.app.core.auth.SessionBootstrapOutcome
import com.galreno.app.core.auth.androidSessionRepository
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.network.AndroidFeatureApi
import com.galreno.app.core.network.AuthenticatedFeatureClient
import com.galreno.app.core.network.UrlConnectionFeatureHttpTransport
import com.galreno.app.feature.create.DurableCreateRecoveryCoordinator
import com.galreno.app.feature.create.DurableCreateRecoveryResult

class CreateSyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val repo = androidSessionRepository(applicationContext)
        val refresh = HttpSessionRefreshExchange(BuildConfig.BACKEND_BASE_URL, BuildConfig.DEBUG)
        val bootstrap = SessionBootstrapCoordinator(repo, refresh)
        // The unauthenticated branch returns before the database is opened, so nothing needs
        // closing on that path.
        val session = when (val outcome = bootstrap.bootstrap()) {
            is SessionBootstrapOutcome.Authenticated -> outcome.session
            SessionBootstrapOutcome.Unauthenticated -> return Result.retry()
        }
        val httpTransport = UrlConnectionFeatureHttpTransport(BuildConfig.BACKEND_BASE_URL, BuildConfig.DEBUG)
        val authHeaderProvider = InMemoryAuthHeaderProvider()
        // The header provider starts with the bootstrapped session so the first request carries
        // its credentials, and onSessionExpired clears it again.
        authHeaderProvider.update(session)
        val client = AuthenticatedFeatureClient(
            sessionLoader = repo,
            refreshExchange = refresh,
            httpTransport = httpTransport,
            authHeaderProvider = authHeaderProvider,
            onSessionExpired = authHeaderProvider::clear
        )
        // The installation id is produced by a lambda, so getOrCreate runs only when the API
        // invokes it.
        val featureService = AndroidFeatureApi(
            httpClient = client,
            baseUrl = BuildConfig.BACKEND_BASE_URL,
            debug = BuildConfig.DEBUG,
            installationIdProvider = { AndroidInstallationIdProvider(applicationContext).getOrCreate() }
        )
        // Every exit after this line goes through the finally block, so the database is closed
        // even if recovery or dispatch throws.
        val database = GalrenoDatabase.build(applicationContext)
        try {
            val repository = PetLocalRepository(database)
            // The same PetLocalRepository acts as owner store, pending-state store and
            // notification outbox, so recovery writes what the dispatcher below reads.
            val recoveryCoordinator = DurableCreateRecoveryCoordinator(
                accountId = session.accountId,
                ownerRecoveryStore = repository,
                pendingStateStore = repository,
                featureService = featureService,
                notificationOutbox = repository
            )
            // This is a single pass, and its result is held until dispatch has also run.
            val recovery = recoveryCoordinator.recoverOnce()
            val notificationDispatcher = CompletionNotificationDispatcher(
                permissionGranted = { notificationsAllowed(applicationContext) },
                unnotified = { ownerId, _ ->
                    repository.getUnnotifiedNotifications(ownerId)
                },
                emitter = AndroidLocalNotificationEmitter(applicationContext),
                acknowledgeConsumedNotifications = ServerPushOutboxAcknowledger(client),
                markSent = { ownerId, notification ->
                    repository.markNotificationSent(ownerId, notification, System.currentTimeMillis())
                }
            )
            // Dispatch runs even when recovery asked for a retry, so pending notifications are not
            // held back by it. Without a pet it covers every pet of the owner.
            val notificationResult = notificationDispatcher.dispatch(
                ownerId = session.accountId
            )
            // Retry wins if either step is unfinished: for example, a recovery result other than
            // Retry combined with a dispatch result other than Complete still gives retry, and
            // only both finished gives success.
            return when {
                recovery == DurableCreateRecoveryResult.Retry -> Result.retry()
                notificationResult != CompletionNotificationDispatchResult.Complete -> Result.retry()
                else -> Result.success()
            }
        } finally {
            database.close()
        }
    }
}
