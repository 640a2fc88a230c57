package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

private suspend fun collectEventHistoryLastViewed(
    repository: PetLocalRepository,
    session: Session,
    pet: PetDashboardState,
    eventHistoryLastViewed: MutableState<Long>,
) {
    // Scoped to this account and pet; it does not return while the flow stays active.
    repository.observeEventHistoryLastViewed(session.accountId, pet.petId)
        .collect(EventHistoryLastViewedCollector(eventHistoryLastViewed))
}
