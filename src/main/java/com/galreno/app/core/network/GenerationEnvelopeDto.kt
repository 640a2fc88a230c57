/*
 * Serializable envelope carrying one generation job plus two optional keys.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * Missing requestKey or petId fields decode as null, but job is required.
 */
@Serializable
data class GenerationEnvelopeDto(
    val requestKey: String? = null,
    val petId: String? = null,
    val job: GenerationJobDto,
)
