package com.galreno.app.core.database

import com.galreno.app.core.model.PetDashboardState

/**
 * A stored pet with its owner and the time it was last written.
 */
data class OwnedPetSnapshot(
    val ownerId: String,
    val pet: PetDashboardState,
    val updatedAtEpochMillis: Long,
)
