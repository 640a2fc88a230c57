package com.galreno.app.core.webview

/**
 * QA-only hooks for the web view host.
 *
 * The hooks are passive: they observe bootstrap delivery, font readiness and renderer replacement,
 * and provide the timeout used while waiting for font readiness.
 */
internal interface WebViewHostQaObserver {
    /**
     * Every hook defaults to a no-op, so implementers override only what they need.
     */
    fun onBootstrapDelivered(event: WebBootstrapDeliveredEvent) {}

    fun onFontReadiness(event: WebDocumentFontReadinessEvent) {}

    fun onRendererReplaced(event: WebRendererReplacementEvent) {}

    /**
     * Defaults to 8000 ms, which is 8 seconds.
     */
    val fontReadinessTimeoutMillis: Long
        get() = 8000L
}
