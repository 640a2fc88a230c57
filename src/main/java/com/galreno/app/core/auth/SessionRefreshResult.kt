/*
 * Outcome of a refresh: a new session, a session rejected as invalid, or any other failure.
 */
package com.galreno.app.core.auth

import com.galreno.app.core.model.Session

sealed interface SessionRefreshResult {
    data class Success(val session: Session) : SessionRefreshResult
    data object InvalidSession : SessionRefreshResult
    data object Failure : SessionRefreshResult
}
