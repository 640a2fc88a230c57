package com.galreno.app.core.background

import android.content.Context
import com.galreno.app.BuildConfig
import com.galreno.app.core.auth.HttpSessionRefreshExchange
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.auth.SessionBootstrapCoordinator
import com.galreno.app.core.auth.SessionBootstrapOutcome
import com.galreno.app.core.auth.androidSessionRepository
import com.galreno.app.core.model.Session
import com.galreno.app.core.network.AuthenticatedFeatureClient
import com.galreno.app.core.network.UrlConnectionFeatureHttpTransport

/**
 * The stored session and a backend client seeded with it, for work that runs outside the UI.
 */
internal class AuthenticatedBackground(
    val session: Session,
    val client: AuthenticatedFeatureClient,
)

/**
 * Null when no authenticated session can be had; wired as CreateSyncWorker wires its client.
 */
internal suspend fun authenticatedBackground(context: Context): AuthenticatedBackground? {
    val repository = androidSessionRepository(context)
    val refresh = HttpSessionRefreshExchange(BuildConfig.BACKEND_BASE_URL, BuildConfig.DEBUG)
    val outcome = SessionBootstrapCoordinator(repository, refresh).bootstrap()
    val session = (outcome as? SessionBootstrapOutcome.Authenticated)?.session ?: return null
    val authHeaderProvider = InMemoryAuthHeaderProvider()
    authHeaderProvider.update(session)
    val client = AuthenticatedFeatureClient(
        sessionLoader = repository,
        refreshExchange = refresh,
        httpTransport = UrlConnectionFeatureHttpTransport(BuildConfig.BACKEND_BASE_URL, BuildConfig.DEBUG),
        authHeaderProvider = authHeaderProvider,
        onSessionExpired = authHeaderProvider::clear,
    )
    return AuthenticatedBackground(session, client)
}
