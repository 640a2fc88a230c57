package com.galreno.app.core.database

/**
 * The onboarding state of one pet.
 */
data class LocalFirstSession(
    val ownerId: String,
    val petId: String,
    val stage: FirstSessionStage,
    val selectedDestination: String?,
    val lastActionKey: String?,
    val updatedAtEpochMillis: Long,
)
