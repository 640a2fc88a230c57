package com.galreno.app.core.model

/**
 * What the dashboard shows of one pet. The last four fields are screen state with no stored column:
 * by default they follow the stats (overall is the mean of the three, health the mean of hunger and
 * energy, mood the happiness).
 */
data class PetDashboardState(
    val petId: String,
    val name: String,
    val description: String,
    val stage: String,
    val stageLabel: String,
    val mood: String,
    val experience: Int,
    val hunger: Int,
    val happiness: Int,
    val energy: Int,
    val message: String,
    val generatedMedia: PetGeneratedMedia,
    val petTapProgress: Int = 0,
    val personality: String? = null,
    val fear: String? = null,
    val favoriteItem: String? = null,
    val diedAtEpochMillis: Long? = null,
    val gachaPhase: String = "idle",
    val overallStatusPercent: Int = (hunger + happiness + energy) / 3,
    val healthPercent: Int = (hunger + energy) / 2,
    val moodPercent: Int = happiness,
)
