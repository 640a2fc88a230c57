/*
 * Replaces the current route with the outcome-apply conflict route.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

internal fun applyOutcomeConflictRoute(
    route: MutableState<AppRoute?>,
) {
    route.value = appRouteForOutcomeApplyConflict()
}
