/*
 * Serializable request carrying key, pet id and description; deviceId defaults to null.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class CreateJobRequestDto(
    val requestKey: String,
    val petId: String,
    val description: String,
    val deviceId: String? = null,
)
