package com.galreno.app.feature.travel

import com.galreno.app.core.database.LocalTravelVideoAsset
import com.galreno.app.core.database.PendingBackendState
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.network.AndroidFeatureService
import com.galreno.app.core.network.FeatureApiResult
import com.galreno.app.feature.create.FeatureAdapterException
import kotlinx.coroutines.flow.first

/**
 * Answers a travel video story with its stored video, or else polls the backend job once. A
 * finished video is stored (already told, since it is shown now) and its travel completed; a failed
 * job is marked failed and files its failure notification; anything unfinished throws, so the
 * choice can be tried again.
 */
internal class TravelVideoResultAdapter(
    private val ownerId: String,
    private val petId: String,
    private val repository: PetLocalRepository,
    private val featureService: AndroidFeatureService,
    private val onTravelFailed: suspend (String) -> Unit,
    private val nowEpochMillis: () -> Long = System::currentTimeMillis,
) : TravelStoryChoiceAdapter {
    override suspend fun choose(
        request: PendingTravelStoryChoice,
        story: InteractiveTravelStory,
    ): TravelStoryChoiceOutcome {
        val asset = repository.observeTravelVideoAssets(ownerId, petId).first()
            .firstOrNull { it.requestKey == story.travelId }
            ?: fetchAsset(story.travelId)
        return TravelStoryChoiceOutcome(
            nextResult = InteractiveTravelStoryResult(
                travelId = story.travelId,
                choice = request.choice,
                text = asset.scenario ?: asset.title ?: "Я вернулся: ${asset.prompt}.",
                videoUrl = asset.videoUrl,
            ),
        )
    }

    private suspend fun fetchAsset(requestKey: String): LocalTravelVideoAsset {
        val pending = repository.loadOwnerRecovery(ownerId).pendingTravels.first { it.requestKey == requestKey }
        val travel = when (val result = featureService.pollTravel(checkNotNull(pending.backendJobId))) {
            is FeatureApiResult.Failure -> throw FeatureAdapterException(result.failure)
            is FeatureApiResult.Success -> result.value
        }
        if (travel.state == "failed") {
            repository.markTravelFailed(ownerId, requestKey, travel.errorCode)
            onTravelFailed(requestKey)
            error("Travel video failed")
        }
        val videoUrl = checkNotNull(travel.videoUrl?.takeIf { travel.state == "completed" })
        val now = nowEpochMillis()
        val asset = LocalTravelVideoAsset(
            ownerId,
            petId,
            requestKey,
            travel.jobId,
            travel.prompt,
            travel.title,
            travel.scenario,
            travel.imageUrl?.let(featureService::resolveMediaUrl),
            featureService.resolveMediaUrl(videoUrl),
            now,
            null,
            now,
        )
        repository.saveTravelVideoAsset(asset)
        // Settled here, so the completion sync neither polls it again nor announces a video shown now.
        repository.dao.updatePendingTravelBackend(ownerId, requestKey, travel.jobId, PendingBackendState.Completed, null)
        return asset
    }
}
