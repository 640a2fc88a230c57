package com.galreno.app.feature.travel

/**
 * The story of a travel whose video the backend makes: its one choice asks for the video, keyed by
 * the travel's request key.
 */
internal fun travelVideoStory(requestKey: String, destination: String): InteractiveTravelStory =
    InteractiveTravelStory(
        travelId = requestKey,
        destination = destination,
        text = "Я отправился в путь: $destination. Когда вернусь, покажу видео.",
        choices = listOf("Посмотреть видео"),
    )
