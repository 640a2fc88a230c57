/*
 * A disposable effect result with nothing to clean up, so dispose does nothing.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.DisposableEffectResult

class DashboardVideoEmptyDispose : DisposableEffectResult {
    override fun dispose() = Unit
}
