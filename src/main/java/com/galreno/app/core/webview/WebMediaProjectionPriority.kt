package com.galreno.app.core.webview

/** Visible media is shown now; Prefetch media is published ahead of use. */
enum class WebMediaProjectionPriority {
    Visible,
    Prefetch,
}
