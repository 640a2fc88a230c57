/*
 * Defines a closed set of four first-session main actions.
 */
package com.galreno.app.feature.onboarding

enum class FirstSessionMainAction {
    Chat,
    Feed,
    Travel,
    Outfit,
}
