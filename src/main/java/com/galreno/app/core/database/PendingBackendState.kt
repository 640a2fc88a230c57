package com.galreno.app.core.database

/**
 * Where a pending job stands on the backend. Stored by name; 'Pending' is the column default.
 */
enum class PendingBackendState {
    Pending,
    Submitted,
    Completed,
    Failed,
}
