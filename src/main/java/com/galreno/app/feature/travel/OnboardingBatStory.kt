package com.galreno.app.feature.travel

internal const val OnboardingBatTravelPrefix = "onboarding-bat-help-v1-"

/**
 * The first session's guided travel: a lost bat asks which animals it belongs to. Its travel id is
 * the one the first-session store keys the reward by, capped at 160 characters.
 */
internal fun onboardingBatStory(petId: String): InteractiveTravelStory =
    InteractiveTravelStory(
        travelId = (OnboardingBatTravelPrefix + petId).take(160),
        destination = "Пещера летучей мыши",
        text = "В тёмной пещере я встретил летучую мышь. Она заблудилась и спрашивает: " +
            "к каким животным она относится?",
        choices = listOf("Птицы", "Млекопитающие", "Насекомые"),
    )
