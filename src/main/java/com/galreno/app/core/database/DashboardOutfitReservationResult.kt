/*
 * Sealed outcome of reserving an outfit request for a pet. Accepted and Busy carry the pet state
 * and a LocalPendingOutfit, Finished and InsufficientExperience carry only the pet state, and
 * three object cases carry nothing.
 */
package com.galreno.app.core.database

import com.galreno.app.core.model.PetDashboardState

sealed interface DashboardOutfitReservationResult {
    data class Accepted(
        val pet: PetDashboardState,
        val request: LocalPendingOutfit,
        val newlyAccepted: Boolean,
    ) : DashboardOutfitReservationResult

    data class Busy(
        val pet: PetDashboardState,
        val request: LocalPendingOutfit,
    ) : DashboardOutfitReservationResult

    data class Finished(val pet: PetDashboardState) : DashboardOutfitReservationResult

    data class InsufficientExperience(val pet: PetDashboardState) : DashboardOutfitReservationResult

    /**
     * These three cases carry no pet state or request, so a `when` branch for them has no payload
     * to read.
     */
    data object WrongStage : DashboardOutfitReservationResult
    data object Conflict : DashboardOutfitReservationResult
    data object Missing : DashboardOutfitReservationResult
}
