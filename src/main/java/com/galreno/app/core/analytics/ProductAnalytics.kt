/*
 * Contract for recording events, reporting foreground and background changes and clearing data;
 * close does nothing by default.
 */
package com.galreno.app.core.analytics

interface ProductAnalytics : AutoCloseable {
    fun record(name: String, properties: Map<String, String> = emptyMap())

    fun onForeground()

    fun onBackground()

    suspend fun clear()

    override fun close() = Unit
}
