/*
 * Lets callers read a WebAppSnapshot, or dispatch a BridgeProductCommand and get the resulting
 * snapshot. Events default to an empty flow, and the safe-area and lifecycle hooks default to
 * no-ops.
 */
package com.galreno.app.core.webview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

interface WebAppRuntime {
    val events: Flow<WebAppRuntimeEvent>
        get() = emptyFlow()

    suspend fun snapshot(): WebAppSnapshot

    suspend fun dispatch(command: BridgeProductCommand): WebAppSnapshot

    fun updateSafeArea(safeArea: WebSafeAreaSnapshot) = Unit

    fun onForeground() = Unit

    fun onBackground() = Unit
}
