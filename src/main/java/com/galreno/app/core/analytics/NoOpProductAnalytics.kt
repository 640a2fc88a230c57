/*
 * Implements every analytics operation as a no-op and inherits the interface's empty close.
 */
package com.galreno.app.core.analytics

object NoOpProductAnalytics : ProductAnalytics {
    override fun record(name: String, properties: Map<String, String>) = Unit

    override fun onForeground() = Unit

    override fun onBackground() = Unit

    override suspend fun clear() = Unit
}
