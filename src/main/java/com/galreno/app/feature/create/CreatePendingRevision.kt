package com.galreno.app.feature.create

/**
 * What a stored pending create holds of a CreatePetState; equal revisions mean nothing unsaved.
 */
data class CreatePendingRevision(
    val requestKey: String,
    val backendJobId: String?,
    val answers: List<String>,
    val failed: Boolean,
)
