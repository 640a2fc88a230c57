package com.galreno.app.core.webview

import com.galreno.app.core.model.PetDashboardState

/**
 * Updated carries the pet, the operations still open after the step and the request keys of the
 * pet's travels whose video is stored; Failure says whether a later retry may help.
 */
sealed interface WebDashboardOperationExecutionResult {
    data class Updated(
        val pet: PetDashboardState,
        val pendingOperations: List<WebPendingOperationSnapshot>,
        val finishedTravelRequestKeys: List<String> = emptyList(),
    ) : WebDashboardOperationExecutionResult

    data class Failure(val retryable: Boolean) : WebDashboardOperationExecutionResult
}
