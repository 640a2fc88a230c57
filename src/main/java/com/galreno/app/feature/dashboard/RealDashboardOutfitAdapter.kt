/*
 * Turns a typed outfit request into a running generation job. The reservation comes first and
 * decides everything else: refusals become FeatureAdapterException, a reservation that already has
 * a job is returned as is, and only a fresh one reaches simplifyOutfit and submitOutfit. Both
 * paths build their result through generation and stamp it with the reservation's acceptance time.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.database.DashboardOutfitReservationResult
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.AndroidFeatureService
import com.galreno.app.core.network.FeatureApiResult
import com.galreno.app.core.network.FeatureFailure
import com.galreno.app.core.network.FeatureFailureKind
import com.galreno.app.core.network.OutfitJobRequestDto
import com.galreno.app.core.network.OutfitSimplifyRequestDto
import com.galreno.app.feature.create.FeatureAdapterException

/**
 * Reserves the outfit in the repository (which takes its experience cost), lets the backend
 * simplify the prompt and submits the job; the completion sync later applies the new look.
 */
class RealDashboardOutfitAdapter(
    private val api: AndroidFeatureService,
    private val ownerId: String,
    private val repository: PetLocalRepository,
) : DashboardOutfitAdapter {
    override suspend fun queue(request: PendingOutfitRequest, pet: PetDashboardState): PendingOutfitGeneration {
        // now reaches only the reservation; the returned generation uses acceptedAtEpochMillis, so
        // a replay keeps its first start time.
        val now = System.currentTimeMillis()
        // Every refusal throws. Only the experience shortfall carries a code,
        // "insufficient_experience", which sets it apart from the other Conflict outcomes.
        val pending = when (val reserved = repository.reserveDashboardOutfit(ownerId, pet.petId, request.requestKey, request.prompt, now)) {
            is DashboardOutfitReservationResult.Accepted -> reserved.request
            is DashboardOutfitReservationResult.Busy -> throw failure(FeatureFailureKind.InProgress)
            is DashboardOutfitReservationResult.InsufficientExperience -> throw failure(FeatureFailureKind.Conflict, "insufficient_experience")
            is DashboardOutfitReservationResult.Finished,
            DashboardOutfitReservationResult.WrongStage,
            DashboardOutfitReservationResult.Conflict -> throw failure(FeatureFailureKind.Conflict)
            DashboardOutfitReservationResult.Missing -> throw failure(FeatureFailureKind.NotFound)
        }
        // A reservation replayed after submission already has its job.
        pending.backendJobId?.let { jobId ->
            return generation(pet, request, pending.preparedDisplayItem ?: canonicalOutfitDisplayItem(request.prompt), jobId, pending.acceptedAtEpochMillis)
        }
        // Without a simplified form the look still goes out under the prompt's own short form.
        val simplified = (api.simplifyOutfit(OutfitSimplifyRequestDto(request.requestKey, request.prompt, pet.description)) as? FeatureApiResult.Success)?.value
        // When simplification does not succeed, display falls back to the prompt's canonical short
        // form.
        val display = simplified?.displayItem ?: canonicalOutfitDisplayItem(request.prompt)
        // The job goes out with generationDescription when simplification succeeded, otherwise the
        // raw prompt, on the reservation's base asset set.
        val submitted = api.submitOutfit(
            OutfitJobRequestDto(
                requestKey = request.requestKey,
                petId = pet.petId,
                prompt = simplified?.generationDescription ?: request.prompt,
                baseAssetSetId = pending.baseAssetSetId,
            ),
        )
        val jobId = when (submitted) {
            is FeatureApiResult.Success -> submitted.value.job.jobId
            is FeatureApiResult.Failure -> {
                // A rejected submission is recorded as failed with the backend's code before that
                // same failure is thrown.
                repository.markOutfitFailed(ownerId, request.requestKey, submitted.failure.code)
                throw FeatureAdapterException(submitted.failure)
            }
        }
        // If this record fails, queue throws Storage even though the backend has already accepted
        // the job.
        if (!repository.markOutfitSubmitted(ownerId, request.requestKey, jobId, display)) {
            throw failure(FeatureFailureKind.Storage)
        }
        return generation(pet, request, display, jobId, pending.acceptedAtEpochMillis)
    }

    /**
     * createdAt is the reservation's acceptance time, not the submission time.
     */
    private fun generation(pet: PetDashboardState, request: PendingOutfitRequest, display: String, jobId: String, createdAt: Long) =
        PendingOutfitGeneration(
            petId = pet.petId,
            requestKey = request.requestKey,
            prompt = request.prompt,
            display = display,
            jobId = jobId,
            createdAtEpochMillis = createdAt,
        )

    private fun failure(kind: FeatureFailureKind, code: String? = null) = FeatureAdapterException(FeatureFailure(kind, code))
}
