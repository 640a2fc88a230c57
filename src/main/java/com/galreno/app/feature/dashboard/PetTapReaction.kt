package com.galreno.app.feature.dashboard

/**
 * The pet's short reaction to one tap; id tells consecutive reactions apart.
 */
data class PetTapReaction(
    val id: Int,
    val startedAtMillis: Long,
)
