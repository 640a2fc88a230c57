package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState

/**
 * An unprompted line and the pet now showing it as its message.
 */
data class DashboardAmbientResult(
    val text: String,
    val updatedPet: PetDashboardState,
)
