package com.galreno.app.core.webview

import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.model.PetDashboardState

/**
 * The pet's reply with the pet and first-session stage it left, or a failure that says whether a
 * retry may help.
 */
sealed interface WebChatExecutionResult {
    data class Replied(
        val text: String,
        val pet: PetDashboardState,
        val firstSessionStage: FirstSessionStage,
    ) : WebChatExecutionResult

    data class Failure(val retryable: Boolean) : WebChatExecutionResult
}
