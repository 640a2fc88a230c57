/*
 * Picks where web content loads from. By default that is the bundled assets at the app-assets
 * origin. An http loopback dev server is used instead only when it is allowed and its URL passes
 * strict shape checks. The resulting config drives later request checks, and selected dev-server
 * resource paths are rewritten onto the bundled origin. Feature probes and setup steps turn thrown
 * exceptions into false or null instead of propagating them.
 */
package com.galreno.app.core.webview

import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import java.io.ByteArrayInputStream
import java.net.URI
import java.util.Locale

internal const val GalrenoBridgeObject = "galrenoNative"

internal const val GalrenoWebOrigin = "https://appassets.androidplatform.net"

internal const val GalrenoWebRootUrl =
    "$GalrenoWebOrigin/assets/web/index.html"

internal const val GalrenoWebDevServerIntentExtra = "galreno.web.devServerUrl"

private val LoopbackWebDevServerHosts = setOf("127.0.0.1", "localhost")

internal fun resolveGalrenoWebContentConfig(
    requestedDevServerUrl: String?,
    allowLoopbackDevServer: Boolean
): GalrenoWebContentConfig {
    // With the switch off or a null or blank URL, the bundled config is returned without any
    // parsing.
    if (!allowLoopbackDevServer || requestedDevServerUrl.isNullOrBlank()) {
        return GalrenoWebContentConfig.Bundled
    }
    // A malformed URI falls back to bundled instead of throwing.
    val requested = runCatching { URI(requestedDevServerUrl.trim()) }.getOrNull()
        ?: return GalrenoWebContentConfig.Bundled
    // Host is null when there is no authority, as in "localhost:3000", which parses with scheme
    // "localhost".
    val host = requested.host?.lowercase(Locale.ROOT)
        ?: return GalrenoWebContentConfig.Bundled
    val isAllowed = requested.scheme?.lowercase(Locale.ROOT) == "http" &&
        host in LoopbackWebDevServerHosts &&
        requested.port in 1..65535 &&
        requested.userInfo == null &&
        requested.rawQuery == null &&
        requested.rawFragment == null &&
        (requested.rawPath.orEmpty() in setOf("", "/"))
    if (!isAllowed) {
        return GalrenoWebContentConfig.Bundled
    }
    val origin = "http://$host:${requested.port}"
    return GalrenoWebContentConfig(
        origin = origin,
        rootUrl = "$origin/",
        usesLoopbackDevServer = true
    )
}

internal fun isTrustedLoopbackDevServerRequest(
    value: String,
    config: GalrenoWebContentConfig
): Boolean {
    if (!config.usesLoopbackDevServer) return false
    val request = runCatching { URI(value) }.getOrNull() ?: return false
    val expected = runCatching { URI(config.origin) }.getOrNull() ?: return false
    // Requests with no scheme or no explicit port fail the match, since the expected scheme is
    // "http" and the expected port is always set.
    return request.scheme.equals(expected.scheme, ignoreCase = true) &&
        request.host.equals(expected.host, ignoreCase = true) &&
        request.port == expected.port &&
        request.userInfo == null
}

internal fun appAssetsUrlForLoopbackDevResource(
    value: String,
    config: GalrenoWebContentConfig
): String? {
    if (!isTrustedLoopbackDevServerRequest(value, config)) return null
    val request = runCatching { URI(value) }.getOrNull() ?: return null
    val path = request.rawPath.orEmpty()
    // Only these four prefixes are rewritten; every other path yields null.
    val allowedPrefix = when {
        path.startsWith("/res/") -> true
        path.startsWith("/assets/media/") -> true
        path.startsWith("/assets/fonts/") -> true
        path.startsWith("/media/") -> true
        else -> false
    }
    if (!allowedPrefix) return null
    return buildString {
        append(GalrenoWebOrigin)
        append(path)
        request.rawQuery?.let { query ->
            append('?')
            append(query)
        }
    }
}

/**
 * OR keeps the existing flags and adds no-extract-UI and no-fullscreen so the IME stays off a
 * full-screen editor.
 */
internal fun webViewImeOptionsWithoutExtractUi(current: Int): Int =
    current or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN

internal fun isTrustedAppAssetsRequest(value: String): Boolean {
    val uri = runCatching { URI(value) }.getOrNull() ?: return false
    // The port must be absent, so an explicit ":443" is rejected.
    return uri.scheme.equals("https", ignoreCase = true) &&
        uri.host.equals("appassets.androidplatform.net", ignoreCase = true) &&
        uri.userInfo == null &&
        uri.port == -1
}

internal fun supportsRequiredWebViewFeatures(
    isFeatureSupported: (String) -> Boolean
): Boolean = runCatching {
    isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER) &&
        isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)
}.getOrDefault(false)

internal fun <T : Any> configureRequiredWebResourceOrDispose(
    configure: () -> T,
    dispose: () -> Unit
): T? = try {
    // Only a RuntimeException runs dispose, and any failure of dispose itself is ignored; other
    // throwables propagate.
    configure()
} catch (_: RuntimeException) {
    runCatching(dispose)
    null
}

internal fun enableSafeBrowsingWhenSupported(settings: WebSettings) {
    enableSafeBrowsingWhenSupported(
        isFeatureSupported = { WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_ENABLE) },
        enable = { WebSettingsCompat.setSafeBrowsingEnabled(settings, true) }
    )
}

internal fun enableSafeBrowsingWhenSupported(
    isFeatureSupported: () -> Boolean,
    enable: () -> Unit
): Boolean {
    // Returns true only when support is reported and enabling completes without throwing.
    if (!runCatching(isFeatureSupported).getOrDefault(false)) return false
    return runCatching(enable).isSuccess
}

/**
 * Error response with an empty body and Content-Length 0, marked no-store and nosniff.
 */
internal fun emptyWebResourceError(statusCode: Int, reasonPhrase: String): WebResourceResponse =
    WebResourceResponse(
        "text/plain",
        "UTF-8",
        statusCode,
        reasonPhrase,
        mapOf(
            "Cache-Control" to "no-store",
            "Content-Length" to "0",
            "X-Content-Type-Options" to "nosniff"
        ),
        ByteArrayInputStream(ByteArray(0))
    )
