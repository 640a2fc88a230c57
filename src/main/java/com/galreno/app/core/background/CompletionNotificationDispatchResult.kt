package com.galreno.app.core.background

/**
 * Outcome of one dispatch run. PermissionBlocked and Retry leave unsent notifications in the
 * outbox for a later run.
 */
enum class CompletionNotificationDispatchResult {
    Complete,
    PermissionBlocked,
    Retry,
}
