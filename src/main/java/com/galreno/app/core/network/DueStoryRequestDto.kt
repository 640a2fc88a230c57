/*
 * Serializable request wrapping one FeaturePetDto under the pet field.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DueStoryRequestDto(
    val pet: FeaturePetDto,
)
