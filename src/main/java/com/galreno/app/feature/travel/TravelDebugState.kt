package com.galreno.app.feature.travel

/**
 * The travel route's stages that travelDebugFixture can render.
 */
enum class TravelDebugState {
    Picker,
    Story,
    Result,
}
