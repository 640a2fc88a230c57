/*
 * execute takes the cached session, or loads the stored one and caches it, then sends the request
 * once. On a 401 it calls refresh and retries once. refresh runs under a shared lock, and a waiter
 * reuses any newer token it finds there. As a result, concurrent 401s lead to one exchange when
 * the first one succeeds. An IOException from the transport becomes NetworkFailure instead of
 * propagating.
 */
package com.galreno.app.core.network

import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.auth.SessionLoadResult
import com.galreno.app.core.auth.SessionRefreshExchange
import com.galreno.app.core.auth.SessionRefreshResult
import com.galreno.app.core.auth.SessionRefreshSingleFlight
import com.galreno.app.core.auth.SessionRepository
import com.galreno.app.core.model.Session
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Sends requests with the current session's access token. A 401 leads to one refresh, under
 * SessionRefreshSingleFlight, and the request is sent once more with the new token; a second 401 is
 * returned as the response. A refused refresh calls onSessionExpired.
 */
class AuthenticatedFeatureClient internal constructor(
    private val sessionLoader: SessionRepository,
    private val refreshExchange: SessionRefreshExchange,
    private val httpTransport: FeatureHttpTransport,
    private val authHeaderProvider: InMemoryAuthHeaderProvider,
    private val onSessionExpired: () -> Unit,
) {
    internal suspend fun execute(request: FeatureHttpRequest): AuthenticatedFeatureResult {
        // If there is no cached session and no stored one loads, the call ends here without any
        // network request.
        val session = authHeaderProvider.current()
            ?: (sessionLoader.load() as? SessionLoadResult.Success)?.session?.also(authHeaderProvider::update)
            ?: return AuthenticatedFeatureResult.SessionUnavailable
        val first = send(request, session) ?: return AuthenticatedFeatureResult.NetworkFailure
        // Any status other than 401, including 403, is handed back unchanged.
        if (first.statusCode != 401) return AuthenticatedFeatureResult.Response(first)
        val refreshed = when (val outcome = refresh(session)) {
            is SessionRefreshResult.Success -> outcome.session
            // Only a refused refresh triggers onSessionExpired; a refresh that failed for another
            // reason does not.
            SessionRefreshResult.InvalidSession -> {
                onSessionExpired()
                return AuthenticatedFeatureResult.SessionInvalid
            }
            SessionRefreshResult.Failure -> return AuthenticatedFeatureResult.RefreshUnavailable
        }
        // The retry uses the refreshed token. Its response is returned as it is, even another 401,
        // with no second refresh.
        val second = send(request, refreshed) ?: return AuthenticatedFeatureResult.NetworkFailure
        return AuthenticatedFeatureResult.Response(second)
    }

    private suspend fun send(request: FeatureHttpRequest, session: Session): FeatureHttpResponse? = try {
        httpTransport.execute(request, session.accessToken)
    } catch (e: IOException) {
        null
    }

    /**
     * A session refreshed by another caller while this one waited for the lock is used as it is.
     */
    private suspend fun refresh(refused: Session): SessionRefreshResult = SessionRefreshSingleFlight.withLock {
        // If the cached token differs from the refused one, another caller refreshed while this
        // one waited, so that session is returned without a new exchange.
        authHeaderProvider.current()
            ?.takeIf { it.accessToken != refused.accessToken }
            ?.let { return@withLock SessionRefreshResult.Success(it) }
        val outcome = try {
            refreshExchange.refresh(refused.refreshToken)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; any other exception counts as
            // a failed refresh.
            throw e
        } catch (e: Exception) {
            SessionRefreshResult.Failure
        }
        if (outcome is SessionRefreshResult.Success) {
            // The new session is persisted and then cached while the lock is still held, so later
            // waiters find the new token in their check.
            sessionLoader.save(outcome.session)
            authHeaderProvider.update(outcome.session)
        }
        outcome
    }
}
