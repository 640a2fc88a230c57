/*
 * The three outcomes of a deletion attempt, returned by the coordinator's delete.
 */
package com.galreno.app.core.privacy

sealed interface PrivacyDataDeletionResult {
    data object Deleted : PrivacyDataDeletionResult
    data object RemoteUnavailable : PrivacyDataDeletionResult
    data object LocalFailure : PrivacyDataDeletionResult
}
