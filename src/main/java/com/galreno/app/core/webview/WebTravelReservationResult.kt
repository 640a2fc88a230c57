/*
 * Models every outcome of a travel reservation as a closed set, so a when over it must cover all
 * seven cases; three carry pet state with a request or asset, four carry nothing.
 */
package com.galreno.app.core.webview

import com.galreno.app.core.database.LocalPendingTravelVideo
import com.galreno.app.core.database.LocalTravelVideoAsset
import com.galreno.app.core.model.PetDashboardState

sealed interface WebTravelReservationResult {
    data class Accepted(
        val pet: PetDashboardState,
        val request: LocalPendingTravelVideo,
        val newlyAccepted: Boolean,
    ) : WebTravelReservationResult

    /**
     * Busy holds the same pet and request fields as Accepted, without the newlyAccepted flag.
     */
    data class Busy(
        val pet: PetDashboardState,
        val request: LocalPendingTravelVideo,
    ) : WebTravelReservationResult

    data class Finished(
        val pet: PetDashboardState,
        val result: LocalTravelVideoAsset,
    ) : WebTravelReservationResult

    data object Conflict : WebTravelReservationResult

    data object Missing : WebTravelReservationResult

    data object WrongStage : WebTravelReservationResult

    data object LocalDataError : WebTravelReservationResult
}
