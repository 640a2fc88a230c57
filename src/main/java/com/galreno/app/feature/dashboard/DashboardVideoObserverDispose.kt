/*
 * Effect cleanup that removes one lifecycle observer, so it stops receiving lifecycle events once
 * the effect leaves composition.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class DashboardVideoObserverDispose(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
