package com.galreno.app

/**
 * Chooses between the real backend and an explicitly requested debug fixture.
 */
enum class FeatureAdapterMode {
    RealBackend,
    ExplicitDebugFixture
}
