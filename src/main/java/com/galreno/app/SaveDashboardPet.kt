/*
 * Saves a dashboard pet for the signed-in account and copies it into the active pet state only
 * when the save reports success.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

internal suspend fun saveDashboardPet(
    pet: PetDashboardState,
    inMemorySession: MutableState<Session?>,
    petLifecycle: AccountPetLifecycle?,
    activePet: MutableState<PetDashboardState?>,
): Boolean {
    val session = inMemorySession.value
    // Without a session or lifecycle, nothing is saved, false is returned and activePet stays
    // unchanged.
    if (session == null || petLifecycle == null) return false
    return petLifecycle.save(session.accountId, pet).also { saved ->
        if (saved) activePet.value = pet
    }
}
