/*
 * Carries one debug entry as three strings: kind, title and text.
 */
package com.galreno.app.debugmenu

data class DebugEvent(
    val kind: String,
    val title: String,
    val text: String,
)
