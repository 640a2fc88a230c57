/*
 * Runs the remote deletion first and the local deletion only after the remote one succeeds,
 * mapping each outcome to a PrivacyDataDeletionResult. An exception from either step counts as
 * failure, but CancellationException is rethrown so coroutine cancellation still propagates.
 */
package com.galreno.app.core.privacy

import java.util.concurrent.CancellationException

class PrivacyDataDeletionCoordinator(
    private val remote: RemotePrivacyDataDeletion,
    private val local: LocalPrivacyDataDeletion,
) {
    suspend fun delete(): PrivacyDataDeletionResult {
        val remoteDeleted = try {
            remote.delete()
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            false
        }
        // On remote failure the local data is left untouched and stays available.
        if (!remoteDeleted) return PrivacyDataDeletionResult.RemoteUnavailable

        return try {
            if (local.delete()) {
                PrivacyDataDeletionResult.Deleted
            } else {
                PrivacyDataDeletionResult.LocalFailure
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            PrivacyDataDeletionResult.LocalFailure
        }
    }
}
