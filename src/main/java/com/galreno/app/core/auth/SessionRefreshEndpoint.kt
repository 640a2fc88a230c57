/*
 * Turns a configured base URL into the canonical refresh endpoint URL, or null, because
 * runCatching turns each failed require or URI parse into null. Only https passes, or http to the
 * listed loopback hosts when the debug flag is set.
 */
package com.galreno.app.core.auth

import java.net.URI

class SessionRefreshEndpoint private constructor(
    val url: String
) {
    companion object {
        fun fromBaseUrl(baseUrl: String, allowDebugLoopbackHttp: Boolean): SessionRefreshEndpoint? = runCatching {
            val uri = URI(baseUrl.trim())
            val normalized = uri.normalize()
            val scheme = normalized.scheme?.lowercase()
            val host = normalized.host?.lowercase()
            val debugLoopback = allowDebugLoopbackHttp && scheme == "http" && host in setOf("localhost", "127.0.0.1", "10.0.2.2", "::1")
            require(scheme == "https" || debugLoopback)
            require(!host.isNullOrBlank())
            require(normalized.userInfo == null && normalized.query == null && normalized.fragment == null)
            // Reject paths that normalization would rewrite, such as ones with dot segments.
            require(uri.rawPath == normalized.rawPath)
            val basePath = normalized.path.orEmpty().trimEnd('/')
            val refreshPath = "$basePath/api/auth/refresh".let { if (it.startsWith('/')) it else "/$it" }
            val canonical = URI(normalized.scheme, null, normalized.host, normalized.port, refreshPath, null, null).toASCIIString()
            SessionRefreshEndpoint(canonical)
        }.getOrNull()
    }
}
