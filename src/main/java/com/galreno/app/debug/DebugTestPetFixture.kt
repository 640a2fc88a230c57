package com.galreno.app.debug

import com.galreno.app.BuildConfig
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.PetGeneratedMedia

/**
 * The pet a debug build can switch to: full stats and a video on the backend, so every dashboard
 * and travel path has media to show.
 */
fun debugTestPetFixture(): PetDashboardState =
    PetDashboardState(
        petId = "debug-test-pet",
        name = "Тестовый питомец",
        description = "Питомец для проверки debug-сборки.",
        stage = "baby",
        stageLabel = "Малыш",
        mood = "happy",
        experience = 0,
        hunger = 80,
        happiness = 80,
        energy = 80,
        message = "Привет! Я тестовый питомец.",
        generatedMedia = PetGeneratedMedia(
            assetSetId = "debug-test-pet",
            videoUrl = "${BuildConfig.BACKEND_BASE_URL}media/debug-test-pet.mp4",
        ),
    )
