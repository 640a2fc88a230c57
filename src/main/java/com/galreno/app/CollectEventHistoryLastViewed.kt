/*
 * Mirrors the stored last-viewed time for one account and pet into a Compose state, null included.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

internal suspend fun collectEventHistoryLastViewed(
    petRepository: PetLocalRepository,
    session: Session,
    pet: PetDashboardState,
    eventHistoryLastViewed: MutableState<Long?>,
) {
    // This suspends for as long as the flow emits, so it needs its own coroutine.
    petRepository.observeEventHistoryLastViewed(session.accountId, pet.petId)
        .collect(EventHistoryLastViewedCollector(eventHistoryLastViewed))
}
