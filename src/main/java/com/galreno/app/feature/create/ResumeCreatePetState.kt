package com.galreno.app.feature.create

import com.galreno.app.core.database.LocalPendingCreate
import com.galreno.app.core.database.PendingBackendState
import com.galreno.app.core.network.FeatureFailure
import com.galreno.app.core.network.FeatureFailureKind

/**
 * The state a stored pending create resumes as: its answers up to currentStep, and a generation
 * that polls again (a job stored as completed is fetched once more for its pet) unless it failed.
 */
internal fun LocalPendingCreate.toCreatePetState(): CreatePetState {
    val generation = PendingPetGeneration(
        petId = petId,
        requestKey = requestKey,
        description = description,
        backendJobId = backendJobId,
    )
    return CreatePetState(
        petId = petId,
        requestKey = requestKey,
        answers = listOf(description, name, personality, fear, favoriteItem)
            .take(currentStep)
            .map { it.orEmpty() },
        generation = if (backendState == PendingBackendState.Failed) {
            GenerationStatus.Failed(generation, FeatureFailure(FeatureFailureKind.Server, backendErrorCode))
        } else {
            GenerationStatus.Running(generation)
        },
    )
}
