package com.galreno.app.core.database

/**
 * A finished travel video of a pet.
 */
data class LocalTravelVideoAsset(
    val ownerId: String,
    val petId: String,
    val requestKey: String,
    val backendJobId: String,
    val prompt: String,
    val title: String?,
    val scenario: String?,
    val imageUrl: String?,
    val videoUrl: String,
    val completedAtEpochMillis: Long,
    val consumedAtEpochMillis: Long?,
    val notifiedAtEpochMillis: Long?,
)
