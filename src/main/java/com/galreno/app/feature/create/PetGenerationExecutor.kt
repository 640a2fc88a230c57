/*
 * Turns one submit or poll call for a create generation into a PetGenerationExecutionResult and
 * persists nothing. execute chooses the call from backendJobId and sorts API failures by kind into
 * Interrupted or Failed. It hands successful envelopes to envelopeResult, which reads the job
 * state into Ready, Running or Failed. Apart from the service, no state is held between calls.
 */
package com.galreno.app.feature.create

import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.AndroidFeatureService
import com.galreno.app.core.network.CreateJobRequestDto
import com.galreno.app.core.network.FeatureApiResult
import com.galreno.app.core.network.FeatureFailure
import com.galreno.app.core.network.FeatureFailureKind
import com.galreno.app.core.network.GenerationEnvelopeDto

/**
 * Runs one step of a create generation on the backend: a generation without a job is submitted
 * under its requestKey (so a repeated submit finds the same job), any other is polled.
 */
class PetGenerationExecutor(
    private val featureService: AndroidFeatureService,
) {
    /**
     * The kind of result tells the caller what to do next: store the job id (Running), try again
     * later (Interrupted), or settle the create (Ready, Failed).
     */
    suspend fun execute(generation: PendingPetGeneration): PetGenerationExecutionResult {
        val jobId = generation.backendJobId
        val result = if (jobId == null) {
            featureService.submitCreate(
                CreateJobRequestDto(
                    requestKey = generation.requestKey,
                    petId = generation.petId,
                    description = generation.description,
                ),
            )
        } else {
            featureService.pollCreate(jobId)
        }
        return when (result) {
            is FeatureApiResult.Success -> envelopeResult(generation, result.value)
            // Failures that a later attempt may get past keep the job; the rest end it.
            is FeatureApiResult.Failure -> when (result.failure.kind) {
                // This when is a returned expression with no else, so a new FeatureFailureKind
                // must join one of the two groups before it compiles. Storage and SessionInvalid
                // also keep the stored job id.
                FeatureFailureKind.Network,
                FeatureFailureKind.Server,
                FeatureFailureKind.RateLimited,
                FeatureFailureKind.InProgress,
                FeatureFailureKind.OutcomeUnknown,
                FeatureFailureKind.SessionInvalid,
                FeatureFailureKind.RefreshUnavailable,
                FeatureFailureKind.Storage,
                -> PetGenerationExecutionResult.Interrupted(result.failure)
                // These settle the create; the recovery coordinator stores it as Failed and queues
                // the failure notification.
                FeatureFailureKind.BadRequest,
                FeatureFailureKind.Conflict,
                FeatureFailureKind.NotFound,
                FeatureFailureKind.Protocol,
                -> PetGenerationExecutionResult.Failed(result.failure)
            }
        }
    }

    private fun envelopeResult(
        generation: PendingPetGeneration,
        envelope: GenerationEnvelopeDto,
    ): PetGenerationExecutionResult {
        val job = envelope.job
        // The state string is matched exactly, so for example "Completed" falls to else and
        // becomes a Protocol failure. On "pending" or "running", the envelope's jobId replaces the
        // stored one, so an accepted submit returns the id that the next step polls.
        return when (job.state) {
            "completed" -> {
                val pet = job.pet
                val asset = job.asset
                // A completed job must carry the pet and its asset set.
                if (pet == null || asset == null) {
                    PetGenerationExecutionResult.Failed(FeatureFailure(FeatureFailureKind.Protocol))
                } else {
                    // petId comes from the local generation rather than the backend pet, message
                    // starts empty, and featureService.media resolves the asset.
                    PetGenerationExecutionResult.Ready(
                        PetDashboardState(
                            petId = generation.petId,
                            name = pet.name,
                            description = pet.description,
                            stage = pet.stage,
                            // Where the backend names no label, the stage stands for it.
                            stageLabel = pet.stageLabel ?: pet.stage,
                            mood = pet.mood,
                            experience = pet.experience,
                            hunger = pet.stats.hunger,
                            happiness = pet.stats.happiness,
                            energy = pet.stats.energy,
                            message = "",
                            generatedMedia = featureService.media(asset),
                            personality = pet.personality,
                            fear = pet.fear,
                            favoriteItem = pet.favoriteItem,
                        ),
                    )
                }
            }
            "failed" -> PetGenerationExecutionResult.Failed(
                FeatureFailure(FeatureFailureKind.Server, job.errorCode),
            )
            "pending", "running" -> PetGenerationExecutionResult.Running(
                generation.copy(backendJobId = job.jobId),
            )
            else -> PetGenerationExecutionResult.Failed(FeatureFailure(FeatureFailureKind.Protocol))
        }
    }
}
