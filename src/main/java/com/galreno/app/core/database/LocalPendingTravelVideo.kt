package com.galreno.app.core.database

/**
 * An accepted travel request whose video the backend may still be making.
 */
data class LocalPendingTravelVideo(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val localJobId: String,
    val backendJobId: String?,
    val prompt: String,
    val acceptedAtEpochMillis: Long,
    val backendState: PendingBackendState = PendingBackendState.Pending,
    val backendErrorCode: String? = null,
)
