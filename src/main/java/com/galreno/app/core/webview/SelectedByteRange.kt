/*
 * Byte range whose end is inclusive, so start 0 and end 99 cover 100 bytes.
 */
package com.galreno.app.core.webview

internal data class SelectedByteRange(val start: Long, val endInclusive: Long)
