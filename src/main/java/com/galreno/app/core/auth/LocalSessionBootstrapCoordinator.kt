package com.galreno.app.core.auth

import kotlin.coroutines.cancellation.CancellationException

/**
 * The launch's session: the stored one (refreshed once expired), or, when nothing usable is
 * stored, a guest session for this installation, stored before it is handed out. A stored session
 * that could not be refreshed is kept for a later launch, so the account is not replaced by a new
 * guest.
 */
class LocalSessionBootstrapCoordinator(
    private val coordinator: SessionBootstrapCoordinator,
    private val repository: SessionRepository,
    private val installationIds: AndroidInstallationIdProvider,
    private val guestExchange: HttpGuestSessionExchange,
) {
    suspend fun bootstrap(): LocalSessionBootstrapOutcome = try {
        when (val outcome = coordinator.bootstrap()) {
            is SessionBootstrapOutcome.Authenticated -> LocalSessionBootstrapOutcome.Ready(outcome.session)
            SessionBootstrapOutcome.Unauthenticated -> when (repository.load()) {
                SessionLoadResult.Empty, SessionLoadResult.Corrupt -> guestSession()
                is SessionLoadResult.Success, SessionLoadResult.Failure -> LocalSessionBootstrapOutcome.Unavailable
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        LocalSessionBootstrapOutcome.Unavailable
    }

    private suspend fun guestSession(): LocalSessionBootstrapOutcome {
        val installationId = installationIds.getOrCreate() ?: return LocalSessionBootstrapOutcome.Unavailable
        val session = guestExchange.exchange(installationId) ?: return LocalSessionBootstrapOutcome.Unavailable
        return if (repository.save(session) == SessionMutationResult.Success) {
            LocalSessionBootstrapOutcome.Ready(session)
        } else {
            LocalSessionBootstrapOutcome.Unavailable
        }
    }
}
