package com.galreno.app.feature.create

import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.network.AndroidFeatureService

/**
 * Finishes, while the app is in the foreground, what is still stored of the active pet's create:
 * the same step as the background recovery, for that pet only.
 */
class CreateBackgroundMediaCoordinator(
    accountId: String,
    repository: PetLocalRepository,
    featureService: AndroidFeatureService,
) {
    private val recovery = DurableCreateRecoveryCoordinator(
        accountId = accountId,
        ownerRecoveryStore = repository,
        pendingStateStore = repository,
        featureService = featureService,
        notificationOutbox = repository,
    )

    suspend fun recover(petId: String): DurableCreateRecoveryResult = recovery.recoverPet(petId)
}
