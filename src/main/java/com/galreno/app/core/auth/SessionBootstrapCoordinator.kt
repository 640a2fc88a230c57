package com.galreno.app.core.auth

import kotlin.coroutines.cancellation.CancellationException

/**
 * Hands out the stored session while it has not expired; an expired one is refreshed once, under
 * SessionRefreshSingleFlight, and the result stored. A refused refresh clears the stored session; a
 * missing or unreadable one, or a refresh that could not complete, leaves the caller
 * unauthenticated.
 */
class SessionBootstrapCoordinator(
    private val repository: SessionRepository,
    private val refresher: SessionRefreshExchange,
) {
    suspend fun bootstrap(): SessionBootstrapOutcome = SessionRefreshSingleFlight.withLock {
        val stored = when (val loaded = repository.load()) {
            is SessionLoadResult.Success -> loaded.session
            SessionLoadResult.Empty, SessionLoadResult.Corrupt, SessionLoadResult.Failure ->
                return@withLock SessionBootstrapOutcome.Unauthenticated
        }
        if (stored.expiresAtEpochMillis > System.currentTimeMillis()) {
            return@withLock SessionBootstrapOutcome.Authenticated(stored)
        }
        val refreshed = try {
            refresher.refresh(stored.refreshToken)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SessionRefreshResult.Failure
        }
        when (refreshed) {
            is SessionRefreshResult.Success ->
                if (repository.save(refreshed.session) == SessionMutationResult.Success) {
                    SessionBootstrapOutcome.Authenticated(refreshed.session)
                } else {
                    SessionBootstrapOutcome.Unauthenticated
                }
            SessionRefreshResult.InvalidSession -> {
                repository.clear()
                SessionBootstrapOutcome.Unauthenticated
            }
            SessionRefreshResult.Failure -> SessionBootstrapOutcome.Unauthenticated
        }
    }
}
