package com.galreno.app.core.webview

/** Page lifecycle state and the value it is sent as. */
enum class WebLifecycleState(val wireValue: String) {
    /**
     * Renaming an entry leaves the wire value, the string actually sent, unchanged.
     */
    Foreground("foreground"),
    Background("background"),
}
