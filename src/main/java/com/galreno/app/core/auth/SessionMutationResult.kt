package com.galreno.app.core.auth

/**
 * Outcome of saving or clearing the stored session.
 */
sealed interface SessionMutationResult {
    data object Success : SessionMutationResult
    data object Failure : SessionMutationResult
}
