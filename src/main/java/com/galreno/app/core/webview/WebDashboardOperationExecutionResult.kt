package com.galreno.app.core.webview

import com.galreno.app.core.model.PetDashboardState

/**
 * Updated carries the pet and the operations still open after the step; Failure says whether a
 * later retry may help.
 */
sealed interface WebDashboardOperationExecutionResult {
    data class Updated(
        val pet: PetDashboardState,
        val pendingOperations: List<WebPendingOperationSnapshot>,
    ) : WebDashboardOperationExecutionResult

    data class Failure(val retryable: Boolean) : WebDashboardOperationExecutionResult
}
