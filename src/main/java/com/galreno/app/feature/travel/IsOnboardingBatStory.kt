package com.galreno.app.feature.travel

/**
 * Recognises the guided bat travel by its travel id.
 */
internal fun isOnboardingBatStory(story: InteractiveTravelStory): Boolean =
    story.travelId.startsWith(OnboardingBatTravelPrefix)
