package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState

/**
 * The pet's reply and the pet as the reply left it.
 */
data class DashboardChatResult(
    val text: String,
    val updatedPet: PetDashboardState,
)
