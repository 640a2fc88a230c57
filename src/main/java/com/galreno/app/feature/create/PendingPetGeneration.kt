package com.galreno.app.feature.create

/**
 * One create generation as the backend knows it. backendJobId stays null until the backend has
 * accepted the job, so a stored request without it is submitted again under the same requestKey.
 */
data class PendingPetGeneration(
    val petId: String,
    val requestKey: String,
    val description: String,
    val backendJobId: String? = null,
)
