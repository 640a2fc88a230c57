/*
 * Runs detectPetTapGestures for this pointer input and calls onPetTap each time that detector
 * invokes its callback.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class DashboardPetTapHandler(
    private val onPetTap: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectPetTapGestures { onPetTap() }
}
