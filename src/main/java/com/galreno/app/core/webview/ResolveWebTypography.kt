package com.galreno.app.core.webview

/**
 * The page's text sizes. CSS pixels match dp, so an sp size becomes sp × fontScale CSS pixels and
 * the page follows the system font size.
 */
internal val WebTypographyTokens = listOf(
    WebTypographyToken("--galreno-text-body", 16.0),
    WebTypographyToken("--galreno-text-title", 22.0),
    WebTypographyToken("--galreno-text-caption", 13.0),
)

internal fun resolveWebTypography(tokens: List<WebTypographyToken>, fontScale: Float): List<ResolvedWebTypographyToken> =
    tokens.map { ResolvedWebTypographyToken(it.cssProperty, it.sp * fontScale) }

/**
 * The script run before any page script: it sets the text sizes as CSS variables and tells the
 * page its document fence, which every message to the native side carries.
 */
internal fun webDocumentStartScript(tokens: List<ResolvedWebTypographyToken>, fence: BridgeDocumentFence): String =
    buildString {
        append("(function(){var s=document.documentElement.style;")
        tokens.forEach { append("s.setProperty('${it.cssProperty}','${"%.2f".format(java.util.Locale.ROOT, it.cssPixels)}px');") }
        append("window.galrenoDocumentFence=${fence.epoch};})();")
    }
