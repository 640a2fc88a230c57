/*
 * Previews the travel entry screen in its picker state, using a demo pet and callbacks that do
 * nothing.
 */
package com.galreno.app.feature.travel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galreno.app.core.designsystem.ContextualNavigationAction

@Composable
private fun TravelEntryScreenPreview() {
    val fixture = travelDebugFixture(TravelDebugState.Picker, DemoTravelPet)
    // The callbacks are wrapped in remember so that recompositions reuse the same empty lambdas.
    TravelEntryScreen(
        fixture,
        true,
        false,
        remember { {} },
        remember<(String) -> Unit> { {} },
        remember<(String) -> Unit> { {} },
        remember { {} },
        ContextualNavigationAction.Back,
        remember { {} },
    )
}
