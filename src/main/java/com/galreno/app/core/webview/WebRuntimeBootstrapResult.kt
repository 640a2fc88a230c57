package com.galreno.app.core.webview

import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.model.PetDashboardState

/**
 * What the runtime starts with: the stored pet with its first-session stage and open operations,
 * no pet yet, or a local storage failure.
 */
sealed interface WebRuntimeBootstrapResult {
    data class Dashboard(
        val pet: PetDashboardState,
        val firstSessionStage: FirstSessionStage,
        val pendingOperations: List<WebPendingOperationSnapshot>,
    ) : WebRuntimeBootstrapResult

    data object NoPet : WebRuntimeBootstrapResult

    data object LocalDataError : WebRuntimeBootstrapResult
}
