/*
 * Repeatedly decays the active pet's stored snapshot at a fixed interval and writes any returned
 * pet into the shared activePet state.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.database.StatDecayIntervalMillis
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.pollPetSnapshot(
    petRepository: PetLocalRepository?,
    inMemorySession: MutableState<Session?>,
    activePet: MutableState<PetDashboardState?>,
) {
    // The ids are captured once, so later session or pet changes do not redirect this loop, and
    // any null input exits early.
    val repository = petRepository ?: return
    val ownerId = inMemorySession.value?.accountId ?: return
    val petId = activePet.value?.petId ?: return
    if (!isActive) return
    // Apply stat decay every 15 minutes while the scope is active.
    delay(StatDecayIntervalMillis)
    while (true) {
        val refreshed = repository.decayPetSnapshot(ownerId, petId)
        // A null result leaves activePet unchanged.
        refreshed?.pet?.let { activePet.value = it }
        if (!isActive) break
        delay(StatDecayIntervalMillis)
    }
}
