/*
 * Holds one typography value: a CSS property name paired with an sp size.
 */
package com.galreno.app.core.webview

data class WebTypographyToken(
    val cssProperty: String,
    val sp: Double
)
