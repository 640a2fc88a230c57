package com.galreno.app.core.webview

/** What a media item belongs to on the page. */
enum class WebMediaOwnerScope {
    Pet,
    Story,
}
