/*
 * Interface with one method that returns the current time in nanoseconds as a Long.
 */
package com.galreno.app.core.webview

internal interface BridgeMonotonicClock {
    fun nowNanos(): Long
}
