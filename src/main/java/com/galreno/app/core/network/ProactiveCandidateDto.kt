/*
 * Serializable record pairing memory and episode ID lists with a reason.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * Absent ID lists decode as empty, but a missing reason fails decoding.
 */
@Serializable
data class ProactiveCandidateDto(val memoryIds: List<String> = emptyList(), val episodeIds: List<String> = emptyList(), val reason: String)
