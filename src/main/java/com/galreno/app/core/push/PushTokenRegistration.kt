package com.galreno.app.core.push

import java.net.URI

private const val PushPreferences = "galreno-push-token"

private const val PushRegistrationWork = "galreno-push-token-registration"

private const val PendingTokenKey = "pending-token"

private const val RegisteredTokenKey = "registered-token"

internal fun isAllowedEndpoint(raw: String, debug: Boolean): Boolean = runCatching {
    val uri = URI(raw)
    uri.isAbsolute && uri.userInfo == null && uri.fragment == null && (
        uri.scheme == "https" || debug && uri.scheme == "http" && uri.host in setOf("localhost", "127.0.0.1", "10.0.2.2")
    )
}.getOrDefault(false)

/**
 * Upper bound on accepted token length, checked before a token is stored.
 */
internal const val MaxTokenLength = 8192
