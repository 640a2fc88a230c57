package com.galreno.app.feature.create

import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.FeatureFailure

/**
 * The outcome of one submit or poll step of a create generation.
 */
sealed interface PetGenerationExecutionResult {
    /** The backend still works on the job; generation carries its job id. */
    data class Running(val generation: PendingPetGeneration) : PetGenerationExecutionResult

    /** The job finished; pet is built from its result and not saved yet. */
    data class Ready(val pet: PetDashboardState) : PetGenerationExecutionResult

    /** The job failed, or the call failed in a way a retry of the same step can't mend. */
    data class Failed(val failure: FeatureFailure) : PetGenerationExecutionResult

    /** The call failed but may succeed later (network, server, rate limit); the job is kept. */
    data class Interrupted(val failure: FeatureFailure) : PetGenerationExecutionResult
}
