package com.galreno.app.core.auth

import com.galreno.app.core.model.Session

/**
 * Outcomes of loading the stored session: a session, nothing stored, unreadable storage contents,
 * or a storage failure that may pass on a retry.
 */
sealed interface SessionLoadResult {
    data class Success(val session: Session) : SessionLoadResult
    data object Empty : SessionLoadResult
    data object Corrupt : SessionLoadResult
    data object Failure : SessionLoadResult
}
