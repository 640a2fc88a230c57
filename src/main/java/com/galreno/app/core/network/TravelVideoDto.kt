package com.galreno.app.core.network

import kotlinx.serialization.Serializable

/**
 * A travel video job; state is one of GenerationJobDto's states, and videoUrl is set once it is
 * done.
 */
@Serializable
data class TravelVideoDto(
    val jobId: String,
    val requestKey: String,
    val state: String,
    val prompt: String,
    val errorCode: String? = null,
    val title: String? = null,
    val scenario: String? = null,
    val imageUrl: String? = null,
    val videoUrl: String? = null,
)
