package com.galreno.app.core.database

import com.galreno.app.core.model.PetDashboardState

/**
 * Outcome of one onboarding action: applied now, applied earlier under the same key, refused at
 * the current stage, or no session or pet to act on.
 */
sealed interface FirstSessionMutationResult {
    data class Applied(val session: LocalFirstSession, val pet: PetDashboardState) : FirstSessionMutationResult

    data class AlreadyApplied(val session: LocalFirstSession, val pet: PetDashboardState) : FirstSessionMutationResult

    data object WrongStage : FirstSessionMutationResult

    data object Missing : FirstSessionMutationResult
}
