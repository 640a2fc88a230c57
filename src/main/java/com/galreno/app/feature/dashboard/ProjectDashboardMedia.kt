/*
 * Chooses the dashboard media for a pet. It derives a mood from the pet's stats and uses that
 * mood's poster and video only when they are complete. Otherwise it falls back to the idle media.
 * The result prefers a video, then a poster, then the fixture.
 */
package com.galreno.app.feature.dashboard

import com.galreno.app.core.model.PetDashboardState

internal fun projectDashboardMedia(
    pet: PetDashboardState,
    resolveUrl: (String?) -> String?,
    fixtureOnly: Boolean,
): DashboardMediaProjection {
    if (fixtureOnly) return DashboardMediaProjection.Fixture

    val requestedMood = when {
        // Any stat under 30 means sad, and this is checked before happy. For example, hunger 20,
        // happiness 90 and energy 90 give sad.
        pet.hunger < 30 || pet.happiness < 30 || pet.energy < 30 -> "sad"
        pet.hunger >= 70 && pet.happiness >= 70 && pet.energy >= 70 -> "happy"
        else -> "idle"
    }
    // singleOrNull returns null when no image or several images match. In either case the poster
    // falls back to the blink image, then to the sprite sheet.
    val idlePosterUrl = resolveUrl(pet.generatedMedia.moodImages.singleOrNull { image ->
        image.stage == pet.stage && image.mood == "idle"
    }?.url)
        ?: resolveUrl(pet.generatedMedia.blinkImageUrl)
        ?: resolveUrl(pet.generatedMedia.spriteSheetUrl)
    val requestedPosterUrl = pet.generatedMedia.moodImages.singleOrNull { image ->
        image.stage == pet.stage && image.mood == requestedMood
    }?.url?.let(resolveUrl)
    val idleVideoUrl = resolveUrl(pet.generatedMedia.videoUrl)
    val requestedVideoUrl = when (requestedMood) {
        "sad" -> pet.generatedMedia.sadVideoUrl
        "happy" -> pet.generatedMedia.happyVideoUrl
        else -> pet.generatedMedia.videoUrl
    }?.let(resolveUrl)
    // Mood-specific media is used only when it has a distinct poster and, if an idle video exists, its own video.
    val requestedMediaReady = requestedMood == "idle" ||
        (requestedPosterUrl != null && requestedPosterUrl != idlePosterUrl && (requestedVideoUrl != null || idleVideoUrl == null))
    // Example: for the happy mood, a distinct happy poster with no happy video, while an idle
    // video exists, is not ready. Both the poster and the video then stay idle.
    val posterUrl = requestedPosterUrl.takeIf { requestedMediaReady } ?: idlePosterUrl
    val videoUrl = requestedVideoUrl?.takeIf { requestedMediaReady } ?: idleVideoUrl

    return when {
        videoUrl != null -> DashboardMediaProjection.RemoteVideo(
            videoUrl = videoUrl,
            posterUrl = posterUrl,
        )
        posterUrl != null -> DashboardMediaProjection.RemotePoster(posterUrl)
        else -> DashboardMediaProjection.Fixture
    }
}
