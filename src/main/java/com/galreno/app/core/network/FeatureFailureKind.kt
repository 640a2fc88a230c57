/*
 * Lists the twelve categories of failure that a FeatureFailure can carry.
 */
package com.galreno.app.core.network

enum class FeatureFailureKind {
    Network,
    Storage,
    SessionInvalid,
    RefreshUnavailable,
    BadRequest,
    Conflict,
    RateLimited,
    InProgress,
    OutcomeUnknown,
    NotFound,
    Server,
    Protocol,
}
