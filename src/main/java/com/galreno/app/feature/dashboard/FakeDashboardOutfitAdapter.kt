/*
 * Outfit adapter that waits a configurable delay, then builds a pending generation from the
 * request, the pet id and an injectable clock.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState
import kotlinx.coroutines.delay

class FakeDashboardOutfitAdapter(
    private val adapterDelayMillis: Long = 240L,
    private val nowEpochMillis: () -> Long = System::currentTimeMillis,
) : DashboardOutfitAdapter {
    override suspend fun queue(
        request: PendingOutfitRequest,
        pet: PetDashboardState,
    ): PendingOutfitGeneration {
        delay(adapterDelayMillis)
        return PendingOutfitGeneration(
            petId = pet.petId,
            requestKey = request.requestKey,
            prompt = request.prompt,
            display = canonicalOutfitDisplayItem(request.prompt),
            jobId = "local-fake-${request.requestKey}",
            createdAtEpochMillis = nowEpochMillis(),
        )
    }
}
