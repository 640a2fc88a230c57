package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * Only nowIso and timezone may be omitted; they decode as null.
 */
@Serializable
data class ProactiveRequestDto(val requestKey: String, val pet: FeaturePetDto, val memoryContext: MemoryContextDto, val nowIso: String? = null, val timezone: String? = null)
