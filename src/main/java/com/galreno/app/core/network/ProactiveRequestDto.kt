package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * Only sentAt and timezone may be omitted; they decode as null.
 */
@Serializable
data class ProactiveRequestDto(val requestId: String, val pet: FeaturePetDto, val context: MemoryContextDto, val sentAt: String? = null, val timezone: String? = null)
