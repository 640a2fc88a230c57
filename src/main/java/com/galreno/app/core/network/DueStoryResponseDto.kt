/*
 * Serializable response where absent fields decode as a null story and false pending.
 */
package com.galreno.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DueStoryResponseDto(
    val story: ScheduledStoryDto? = null,
    val pending: Boolean = false,
)
