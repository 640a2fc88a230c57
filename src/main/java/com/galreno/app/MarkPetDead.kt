/*
 * Debug action that marks the current pet dead by saving a drained copy through the lifecycle and
 * then, on success, exposing it as the active pet and recording its id for the debug menu.
 */
package com.galreno.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session
import com.galreno.app.debugmenu.setDebugDeadPetId

internal suspend fun markPetDead(
    currentPet: PetDashboardState,
    lifecycle: AccountPetLifecycle,
    session: Session,
    activePetState: MutableState<PetDashboardState?>,
    activity: MainActivity,
    debugDeadRevision: MutableIntState) {
    // Sad mood with the three core stats drained to zero.
    val deadPet = currentPet.copy(mood = "sad", hunger = 0, happiness = 0, energy = 0)
    val saved = lifecycle.save(session.accountId, deadPet)
    if (saved) {
        activePetState.value = deadPet
        setDebugDeadPetId(activity.applicationContext, currentPet.petId)
        // Incrementing the int state lets readers of the revision react to the change; a false
        // save skips all three writes and raises nothing.
        debugDeadRevision.intValue = debugDeadRevision.intValue + 1
    }
}
