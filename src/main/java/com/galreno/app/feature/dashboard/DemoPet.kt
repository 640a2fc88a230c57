package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.PetGeneratedMedia

/**
 * The pet the demo dashboard shows: no media, so it is drawn from the fixture.
 */
val DemoPet: PetDashboardState = PetDashboardState(
    petId = "demo-pet",
    name = "Пуша",
    description = "Пушистый зверёк с большими ушами",
    stage = "baby",
    stageLabel = "Малыш",
    mood = "idle",
    experience = 120,
    hunger = 72,
    happiness = 80,
    energy = 64,
    message = "Привет! Поиграем?",
    generatedMedia = PetGeneratedMedia(assetSetId = "demo-assets"),
)
