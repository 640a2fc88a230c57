package com.galreno.app.core.webview

/**
 * The kinds of media the page shows, each with the largest body the verified cache accepts for it.
 */
enum class WebMediaKind(val maxResourceBytes: Long) {
    Image(8L * 1024 * 1024),
    Video(64L * 1024 * 1024),
}
