/*
 * Turns a drag on one food token into dashboard events. Drag start and cancel are forwarded as
 * they are. Each drag step adds the pointer delta, converted to dp, onto the offsets in
 * latestMotion rather than onto a local total, so steps only add up if MoveFoodDrag handling
 * writes the new offsets back. A drop checks whether the token centre lies within a fixed
 * root-space rectangle.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

class DashboardFeedFoodTokenHandler(
    private val onEvent: (DashboardEvent) -> Unit,
    private val food: DashboardFood,
    private val density: Density,
    private val nextRequestKey: (String) -> String,
    private val latestMotion: State<FoodTokenMotion>,
    private val coordinates: MutableState<LayoutCoordinates?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(onDragStart = { onEvent(DashboardEvent.StartFoodDrag(food)) },
            onDragEnd = { dropFood() },
            onDragCancel = { onEvent(DashboardEvent.CancelFoodDrag(food)) },
            onDrag = ::moveFood)
    }

    private fun dropFood() {
        val currentMotion = latestMotion.value
        // Before the token has been laid out, the root position falls back to zero, so the centre
        // comes from the 38 dp and 47 dp offsets alone.
        val rootPosition = coordinates.value?.positionInRoot() ?: Offset.Zero
        // Token centre in root coordinates.
        val centerX = rootPosition.x + with(density) { (38.dp + currentMotion.offsetX.dp).toPx() }
        val centerY = rootPosition.y + with(density) { (47.dp + currentMotion.offsetY.dp).toPx() }
        val left = with(density) { (-18).dp.toPx() }
        val right = with(density) { 420.dp.toPx() }
        val top = with(density) { (-18).dp.toPx() }
        val bottom = with(density) { 892.dp.toPx() }
        // The bounds reach 18 dp past the top and left edges. At density 2, a centre of x 100 px
        // and y 1800 px is outside, because 892 dp is 1784 px.
        val inside = centerX in left..right && centerY in top..bottom
        // A fresh request key is taken for every drop, whether the token lands inside or outside.
        onEvent(DashboardEvent.DropFood(food, nextRequestKey("feed"), inside))
    }

    private fun moveFood(change: PointerInputChange, dragAmount: Offset) {
        // Consuming each change keeps other pointer handlers from also acting on this drag step.
        change.consume()
        val currentMotion = latestMotion.value
        // dragAmount is in pixels while the offsets hold dp values, so at density 2 a 10 px move
        // adds 5.
        val offsetX = currentMotion.offsetX + with(density) { dragAmount.x.toDp().value }
        val offsetY = currentMotion.offsetY + with(density) { dragAmount.y.toDp().value }
        onEvent(DashboardEvent.MoveFoodDrag(food, offsetX, offsetY))
    }
}
