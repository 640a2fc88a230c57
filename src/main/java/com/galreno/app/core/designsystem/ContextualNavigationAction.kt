package com.galreno.app.core.designsystem

/**
 * The one navigation control a screen offers in its corner; Back returns to the previous route.
 */
enum class ContextualNavigationAction {
    Back,
}
