package com.galreno.app.feature.create

import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.FeatureFailure

/**
 * Where the create generation stands: not submitted, running on the backend, ready, or failed.
 * Every submitted status keeps its generation, so the stored job id survives each step.
 */
sealed interface GenerationStatus {
    data object Idle : GenerationStatus

    data class Running(val generation: PendingPetGeneration) : GenerationStatus

    data class Ready(val generation: PendingPetGeneration, val pet: PetDashboardState) : GenerationStatus

    data class Failed(val generation: PendingPetGeneration, val failure: FeatureFailure) : GenerationStatus
}
