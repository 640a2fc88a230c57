/*
 * Decides whether one pointer's down-to-up sequence is a tap. The up must come from the pointer
 * that went down, and that pointer must never have moved beyond the touch slop. Callers feed
 * onDown and then onMove, ending with onUp or cancel; either ending clears the tracked pointer.
 */
package com.galreno.app.core.webview

internal class LightTapGestureTracker(touchSlop: Float) {
    private val touchSlopSquared: Float
    var activePointerId = NoPointer
        private set

    private var downX = 0f
    private var downY = 0f
    private var moved = false

    init {
        // NaN, infinite or negative slop throws IllegalArgumentException.
        require(touchSlop.isFinite() && touchSlop >= 0f)
        touchSlopSquared = touchSlop * touchSlop
    }

    fun onDown(pointerId: Int, x: Float, y: Float) {
        activePointerId = pointerId
        downX = x
        downY = y
        moved = false
    }

    fun onMove(pointerId: Int, x: Float, y: Float) {
        // Once moved, the gesture stays moved; other pointers are ignored.
        if (pointerId != activePointerId || moved) return
        val dx = x - downX
        val dy = y - downY
        // With slop 8, an offset of (5,5) gives 50, which is not above 64, so it still counts as a
        // tap.
        moved = dx * dx + dy * dy > touchSlopSquared
    }

    fun onUp(pointerId: Int, x: Float, y: Float): Boolean {
        // The up position also counts; an up from another pointer returns false but still resets.
        onMove(pointerId, x, y)
        val isTap = pointerId == activePointerId && !moved
        reset()
        return isTap
    }

    fun cancel() = reset()

    private fun reset() {
        activePointerId = NoPointer
        moved = false
    }

    private companion object {
        const val NoPointer = -1
    }
}
