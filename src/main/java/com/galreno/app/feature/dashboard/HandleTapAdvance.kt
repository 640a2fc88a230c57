/*
 * Turns a press and release of the first pointer into an AdvanceReply event carrying the given
 * reply's request key, unless the pointer drifted past the touch slop while down. The loop never
 * returns on its own, so it runs until its coroutine is cancelled.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.handleTapAdvance(
    onEvent: (DashboardEvent) -> Unit,
    tapAdvanceReply: DashboardReply,
) {
    var downPosition: Offset? = null
    var movedBeyondTap = false

    while (true) {
        // The Initial pass sees events before child handlers, and nothing here consumes them.
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        val change = event.changes.firstOrNull() ?: continue
        when {
            !change.previousPressed && change.pressed -> {
                downPosition = change.position
                movedBeyondTap = false
            }

            downPosition != null && change.pressed -> {
                if ((change.position - downPosition).getDistance() > viewConfiguration.touchSlop) {
                    movedBeyondTap = true
                }
            }

            // A release that did not move past the touch slop counts as a tap.
            downPosition != null && change.previousPressed && !change.pressed -> {
                if (!movedBeyondTap) {
                    onEvent(DashboardEvent.AdvanceReply(tapAdvanceReply.requestKey))
                }
                // Cleared so that a later release with no new press is ignored.
                downPosition = null
            }
        }
    }
}
