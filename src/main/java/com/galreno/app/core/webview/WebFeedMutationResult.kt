package com.galreno.app.core.webview

import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.model.PetDashboardState

/**
 * Applied carries the fed pet, its reply and the first-session stage the feed left; the other
 * outcomes change nothing.
 */
sealed interface WebFeedMutationResult {
    data class Applied(
        val pet: PetDashboardState,
        val reply: String,
        val firstSessionStage: FirstSessionStage,
    ) : WebFeedMutationResult

    data object Missing : WebFeedMutationResult

    data object Conflict : WebFeedMutationResult

    data object LocalDataError : WebFeedMutationResult
}
