/*
 * Sealed outcome of reserving a travel video request for a pet. Accepted and Busy carry the pet
 * state and a LocalPendingTravelVideo, and three object cases carry no payload.
 */
package com.galreno.app.core.database

import com.galreno.app.core.model.PetDashboardState

sealed interface DashboardTravelReservationResult {
    data class Accepted(
        val pet: PetDashboardState,
        val request: LocalPendingTravelVideo,
        val newlyAccepted: Boolean,
    ) : DashboardTravelReservationResult

    data class Busy(
        val pet: PetDashboardState,
        val request: LocalPendingTravelVideo,
    ) : DashboardTravelReservationResult

    /**
     * Unlike the outfit Finished case, this one also carries a LocalTravelVideoAsset next to the
     * pet state.
     */
    data class Finished(
        val pet: PetDashboardState,
        val result: LocalTravelVideoAsset,
    ) : DashboardTravelReservationResult

    data object WrongStage : DashboardTravelReservationResult

    data object Conflict : DashboardTravelReservationResult

    data object Missing : DashboardTravelReservationResult
}
