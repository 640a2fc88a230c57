package com.galreno.app.core.network

/**
 * A response of any status, or why no authenticated request reached the backend: no connection, a
 * refresh that could not complete, a refused session, or no session at all.
 */
sealed interface AuthenticatedFeatureResult {
    @ConsistentCopyVisibility
    data class Response internal constructor(internal val response: FeatureHttpResponse) : AuthenticatedFeatureResult
    data object NetworkFailure : AuthenticatedFeatureResult
    data object RefreshUnavailable : AuthenticatedFeatureResult
    data object SessionInvalid : AuthenticatedFeatureResult
    data object SessionUnavailable : AuthenticatedFeatureResult
}
