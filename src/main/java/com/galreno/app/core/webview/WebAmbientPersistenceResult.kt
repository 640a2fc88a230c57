package com.galreno.app.core.webview

import com.galreno.app.core.model.PetDashboardState

/** Applied with the stored pet; Conflict when the pet changed meanwhile. */
sealed interface WebAmbientPersistenceResult {
    data class Applied(val pet: PetDashboardState) : WebAmbientPersistenceResult

    data object Conflict : WebAmbientPersistenceResult

    data object LocalDataError : WebAmbientPersistenceResult
}
