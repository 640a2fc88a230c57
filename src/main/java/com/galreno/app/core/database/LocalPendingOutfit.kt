package com.galreno.app.core.database

/**
 * An accepted outfit change: its experience cost is already taken, its backend job may still run.
 */
data class LocalPendingOutfit(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val localJobId: String,
    val backendJobId: String?,
    val prompt: String,
    val baseAssetSetId: String,
    val acceptedAtEpochMillis: Long,
    val experienceCost: Int,
    val backendState: PendingBackendState = PendingBackendState.Pending,
    val backendErrorCode: String? = null,
    val preparedDisplayItem: String? = null,
)
