/*
 * Turns a picked destination into a backend travel-video job for one owner. queue first reserves
 * the request in the local repository, then either reuses a backend job id already on that
 * reservation or calls submit, which sends the request and records the job id or the failure code
 * under the same request key. The returned pending generation takes its key, prompt and acceptance
 * time from the stored reservation, not from the incoming request.
 */
package com.galreno.app.feature.travel

import com.galreno.app.core.database.DashboardTravelReservationResult
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.AndroidFeatureService
import com.galreno.app.core.network.FeatureApiResult
import com.galreno.app.core.network.FeatureFailure
import com.galreno.app.core.network.FeatureFailureKind
import com.galreno.app.core.network.TravelVideoRequestDto
import com.galreno.app.feature.create.FeatureAdapterException
import com.galreno.app.feature.dashboard.DashboardTravelAdapter
import com.galreno.app.feature.dashboard.PendingTravelGeneration
import com.galreno.app.feature.dashboard.PendingTravelRequest

/**
 * Queues a travel video on the backend. The request is stored as pending first, so a retry under
 * the same key finds it; a request the backend refused is marked failed and throws. The completion
 * sync polls the job afterwards.
 */
internal class RealTravelVideoAdapter(
    private val ownerId: String,
    private val repository: PetLocalRepository,
    private val featureService: AndroidFeatureService,
    private val nowEpochMillis: () -> Long = System::currentTimeMillis,
) : DashboardTravelAdapter {
    override suspend fun queue(request: PendingTravelRequest, pet: PetDashboardState): PendingTravelGeneration {
        val reservation = repository.reserveDashboardTravel(
            ownerId = ownerId,
            petId = pet.petId,
            requestKey = request.requestKey,
            prompt = request.destination,
            nowEpochMillis = nowEpochMillis(),
        )
        // Any reservation result other than Accepted becomes a Conflict failure, and nothing is
        // sent to the backend.
        val pending = when (reservation) {
            is DashboardTravelReservationResult.Accepted -> reservation.request
            else -> throw FeatureAdapterException(FeatureFailure(FeatureFailureKind.Conflict))
        }
        // A request already sent keeps its backend job.
        val jobId = pending.backendJobId ?: submit(pending.requestKey, pet.petId, pending.prompt)
        return PendingTravelGeneration(
            petId = pet.petId,
            requestKey = pending.requestKey,
            destination = pending.prompt,
            jobId = jobId,
            createdAtEpochMillis = pending.acceptedAtEpochMillis,
        )
    }

    private suspend fun submit(requestKey: String, petId: String, prompt: String): String =
        when (val result = featureService.submitTravel(TravelVideoRequestDto(requestKey, petId, prompt))) {
            is FeatureApiResult.Success -> {
                // Records the new job under the request key before handing it back.
                repository.markTravelSubmitted(ownerId, requestKey, result.value.jobId)
                result.value.jobId
            }
            is FeatureApiResult.Failure -> {
                // The failure code is stored under the request key, and the backend's own failure
                // is rethrown so the caller sees its kind.
                repository.markTravelFailed(ownerId, requestKey, result.failure.code)
                throw FeatureAdapterException(result.failure)
            }
        }
}
