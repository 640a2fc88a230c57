/*
 * Saves a pet state with at most one retry. A thrown exception counts as a failed save, and a
 * pause comes only before the second attempt.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

internal class DashboardPetPersistenceCoordinator(
    private val save: suspend (PetDashboardState) -> Boolean,
    private val retryDelay: suspend (Long) -> Unit = { delay(it) },
) {
    suspend fun persist(pet: PetDashboardState): Boolean {
        repeat(DashboardSaveMaxAttempts) { attempt ->
            val saved = try {
                save(pet)
            } catch (cause: CancellationException) {
                // Rethrown so that coroutine cancellation is not swallowed as a failed save.
                throw cause
            } catch (error: Exception) {
                false
            }
            if (saved) return true
            // Skips the wait after the last attempt, so two attempts mean exactly one 750 ms
            // delay.
            if (attempt + 1 < DashboardSaveMaxAttempts) retryDelay(DashboardSaveRetryDelayMillis)
        }
        return false
    }
}
