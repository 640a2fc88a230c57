/*
 * Records that the active pet's event history was viewed up to the given timestamp.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

internal suspend fun markDashboardEventViewed(
    latestEventTimestamp: Long?,
    inMemorySession: MutableState<Session?>,
    activePet: MutableState<PetDashboardState?>,
    petRepository: PetLocalRepository?,
) {
    // Each guard returns silently, so a null timestamp, session, pet or repository leaves the
    // history unmarked without any error.
    val timestamp = latestEventTimestamp ?: return
    val session = inMemorySession.value ?: return
    val pet = activePet.value ?: return
    val repository = petRepository ?: return
    // The account comes from the in-memory session, not from a parameter.
    repository.markEventHistoryViewed(
        accountId = session.accountId,
        petId = pet.petId,
        viewedAtEpochMillis = timestamp,
    )
}
