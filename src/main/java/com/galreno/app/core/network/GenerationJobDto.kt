package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * A create or outfit job. state is "pending", "running", "completed" or "failed"; a completed job
 * carries its asset (and, for create, the pet as generated), a failed one its errorCode.
 */
@Serializable
data class GenerationJobDto(
    val jobId: String,
    val state: String,
    val currentStep: Int = 0,
    val errorCode: String? = null,
    val asset: GenerationAssetDto? = null,
    val pet: FeaturePetDto? = null,
)
