package com.galreno.app.feature.travel

/**
 * Places a pet can travel to, in the order they are offered.
 */
internal val TravelDestinations: List<String> = listOf(
    "Горное озеро",
    "Старый маяк",
    "Цветочный луг",
    "Морской берег",
    "Лесная поляна",
)
