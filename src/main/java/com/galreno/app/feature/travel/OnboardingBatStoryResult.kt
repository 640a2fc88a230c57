package com.galreno.app.feature.travel

/**
 * The bat's answer to a choice. Only "Млекопитающие" is right; any other answer asks to try again.
 */
internal fun onboardingBatStoryResult(
    story: InteractiveTravelStory,
    requestKey: String,
    choice: String,
): InteractiveTravelStoryResult =
    InteractiveTravelStoryResult(
        travelId = story.travelId,
        choice = choice,
        text = if (choice == "Млекопитающие") {
            "Верно! Летучие мыши — млекопитающие. Мышь нашла выход и поблагодарила нас."
        } else {
            "Мышь качает головой: «$choice» — не то. Попробуй ответить ещё раз."
        },
    )
