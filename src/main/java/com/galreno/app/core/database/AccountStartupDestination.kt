package com.galreno.app.core.database

import com.galreno.app.core.model.PetDashboardState

/**
 * Where startup sends the account: its pet's dashboard with the work to resume, pet creation, or a
 * failure screen when the store could not be read.
 */
sealed interface AccountStartupDestination {
    data class Dashboard(
        val pet: PetDashboardState,
        val pendingOutfit: LocalPendingOutfit?,
        val pendingTravel: LocalPendingTravelVideo?,
        val pendingStories: List<LocalStoryReceipt>,
        val firstSession: LocalFirstSession?,
        val pendingChat: LocalPendingChat?,
        val nextPendingChat: LocalPendingChat?,
    ) : AccountStartupDestination

    data class Create(val pendingCreate: LocalPendingCreate?) : AccountStartupDestination

    data object Failure : AccountStartupDestination
}
