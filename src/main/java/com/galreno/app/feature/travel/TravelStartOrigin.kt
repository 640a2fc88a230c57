package com.galreno.app.feature.travel

/**
 * Where a travel was started: a destination picked from the suggestions, or the first session's
 * guided travel.
 */
enum class TravelStartOrigin {
    Picker,
    FirstSession,
}
