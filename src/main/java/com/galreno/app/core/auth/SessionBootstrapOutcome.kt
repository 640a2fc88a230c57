package com.galreno.app.core.auth

import com.galreno.app.core.model.Session

/**
 * Either a refreshed stored session, or none usable.
 */
sealed interface SessionBootstrapOutcome {
    data class Authenticated(val session: Session) : SessionBootstrapOutcome
    data object Unauthenticated : SessionBootstrapOutcome
}
