/*
 * One poster image of an asset set, for a given stage and mood; its url may be relative.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class GenerationMoodImageDto(
    val stage: String,
    val mood: String,
    val url: String,
)
