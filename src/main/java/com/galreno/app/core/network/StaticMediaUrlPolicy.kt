package com.galreno.app.core.network

import java.net.URI

/**
 * Which media URLs may be fetched: absolute https URLs without user info, or, with
 * [allowDebugLoopbackHttp], plain http to a loopback host or the emulator's host alias.
 */
class StaticMediaUrlPolicy(private val allowDebugLoopbackHttp: Boolean) {
    fun allows(url: String): Boolean = runCatching {
        val uri = URI(url)
        val scheme = uri.scheme?.lowercase()
        uri.isAbsolute && !uri.host.isNullOrBlank() && uri.userInfo == null && (
            scheme == "https" ||
                allowDebugLoopbackHttp && scheme == "http" && uri.host.lowercase() in setOf("localhost", "127.0.0.1", "10.0.2.2")
            )
    }.getOrDefault(false)
}
