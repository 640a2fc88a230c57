package com.galreno.app.core.webview

import com.galreno.app.core.model.PetDashboardState

/** Finalized with the stored pet, NotReady while generation runs, or a storage failure. */
sealed interface WebCreateFinalizationResult {
    data class Finalized(val pet: PetDashboardState) : WebCreateFinalizationResult

    data object NotReady : WebCreateFinalizationResult

    data object LocalDataError : WebCreateFinalizationResult
}
