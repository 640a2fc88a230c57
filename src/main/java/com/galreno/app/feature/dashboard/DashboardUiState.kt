package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState

/**
 * The dashboard route's state: the pet, the open action panel, the reply being shown, the dragged
 * food token, whether a request is running and a status line (an outfit on its way, a failure).
 */
data class DashboardUiState(
    val pet: PetDashboardState,
    val mode: DashboardMode = DashboardMode.Idle,
    val reply: DashboardReply? = null,
    val draggedFood: DashboardFood? = null,
    val foodMotion: FoodTokenMotion = FoodTokenMotion(),
    val busy: Boolean = false,
    val notice: String? = null,
)
