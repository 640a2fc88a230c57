/*
 * Maps dashboard state to the pet DTO sent to the backend, with the stats nested. stageLabel,
 * media and the percent fields are not sent.
 */
package com.galreno.app.core.network

import com.galreno.app.core.model.PetDashboardState

fun PetDashboardState.toFeaturePetDto(): FeaturePetDto = FeaturePetDto(
    petId = petId,
    name = name,
    description = description,
    stage = stage,
    mood = mood,
    experience = experience,
    stats = FeaturePetStatsDto(hunger = hunger, happiness = happiness, energy = energy),
    personality = personality,
    fear = fear,
    favoriteItem = favoriteItem,
)
