/*
 * Holds a CSS property name with its resolved size in CSS pixels.
 */
package com.galreno.app.core.webview

data class ResolvedWebTypographyToken(
    val cssProperty: String,
    val cssPixels: Double,
)
