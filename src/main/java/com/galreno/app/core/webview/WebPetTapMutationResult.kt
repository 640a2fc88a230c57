/*
 * Closed set of pet-tap mutation outcomes, so a Kotlin when expression over them can be
 * exhaustive.
 */
package com.galreno.app.core.webview

import com.galreno.app.core.model.PetDashboardState

sealed interface WebPetTapMutationResult {
    /**
     * Only Applied carries data: the resulting pet state.
     */
    data class Applied(val pet: PetDashboardState) : WebPetTapMutationResult
    data object Missing : WebPetTapMutationResult
    data object Conflict : WebPetTapMutationResult
    data object LocalDataError : WebPetTapMutationResult
}
