package com.galreno.app.core.webview

/** HTTP status, range and headers planned for one media response. */
data class WebMediaHttpPlan(
    val statusCode: Int,
    val reasonPhrase: String,
    val start: Long = 0,
    val length: Long? = null,
    val headers: Map<String, String> = emptyMap(),
) {
    /**
     * Only 200 (full body) and 206 (partial range) count as serving a body.
     */
    val servesBody: Boolean get() = statusCode == 200 || statusCode == 206
}
