/*
 * Notifies the completion dispatcher for the currently active pet under the session's account.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.core.background.CompletionNotificationDispatcher
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

internal suspend fun dispatchActivePetCompletion(
    activePet: MutableState<PetDashboardState?>,
    dispatcher: CompletionNotificationDispatcher,
    session: Session,
) {
    // With no active pet or no pet id, nothing is dispatched.
    activePet.value?.petId?.let { petId ->
        dispatcher.dispatch(session.accountId, petId)
    }
}
