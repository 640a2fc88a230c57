package com.galreno.app.feature.travel

import com.galreno.app.core.database.PetLocalRepository

/**
 * Marks the travel's video as seen; false when no stored video has that request key.
 */
internal class TravelVideoConsumptionAdapter(
    private val ownerId: String,
    private val repository: PetLocalRepository,
    private val nowEpochMillis: () -> Long = System::currentTimeMillis,
) : TravelResultConsumptionAdapter {
    override suspend fun consume(result: InteractiveTravelStoryResult): Boolean =
        repository.markTravelVideoAssetConsumed(ownerId, result.travelId, nowEpochMillis())
}
