/*
 * Models each outcome of reserving an outfit as a sealed set of cases, so an exhaustive when over
 * the result must handle all eight.
 */
package com.galreno.app.core.webview

import com.galreno.app.core.database.LocalPendingOutfit
import com.galreno.app.core.model.PetDashboardState

sealed interface WebOutfitReservationResult {
    /**
     * Accepted and Busy both carry the pending request, and only Accepted adds the newlyAccepted
     * flag.
     */
    data class Accepted(
        val pet: PetDashboardState,
        val request: LocalPendingOutfit,
        val newlyAccepted: Boolean,
    ) : WebOutfitReservationResult

    data class Busy(
        val pet: PetDashboardState,
        val request: LocalPendingOutfit,
    ) : WebOutfitReservationResult

    data class InsufficientExperience(val pet: PetDashboardState) : WebOutfitReservationResult

    data class Finished(val pet: PetDashboardState) : WebOutfitReservationResult

    /**
     * The four object cases below carry no pet or request data.
     */
    data object Conflict : WebOutfitReservationResult

    data object Missing : WebOutfitReservationResult

    data object WrongStage : WebOutfitReservationResult

    data object LocalDataError : WebOutfitReservationResult
}
