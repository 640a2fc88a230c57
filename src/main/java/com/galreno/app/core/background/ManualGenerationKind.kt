package com.galreno.app.core.background

/**
 * The user-started generations whose failure is reported by a local notification.
 */
enum class ManualGenerationKind {
    Create,
    Outfit,
    Travel,
}
