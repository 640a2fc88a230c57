package com.galreno.app.core.network

object BackendConfig {
    /**
     * The trailing slash keeps relative paths resolved beneath this base instead of replacing its
     * last segment.
     */
    val baseUrl: String = "https://backend.example/"
}
