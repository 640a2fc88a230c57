/*
 * Keeps a Compose state in step with the travel video assets stored for one account and pet, with
 * each emission replacing the whole list.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.core.database.LocalTravelVideoAsset
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

internal suspend fun collectTravelVideoAssets(
    petRepository: PetLocalRepository,
    session: Session,
    pet: PetDashboardState,
    travelVideoAssets: MutableState<List<LocalTravelVideoAsset>>,
) {
    // This does not return while the flow stays open, because collect suspends across every
    // emission; cancelling the coroutine stops the updates.
    petRepository.observeTravelVideoAssets(session.accountId, pet.petId)
        .collect(TravelVideoAssetsCollector(travelVideoAssets))
}
