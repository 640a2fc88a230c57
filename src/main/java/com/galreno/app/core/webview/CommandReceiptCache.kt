package com.galreno.app.core.webview

import java.util.LinkedHashMap

// Access-ordered map that evicts the least recently used receipt beyond 256 entries.
internal class CommandReceiptCache : LinkedHashMap<String, ProductionWebAppRuntime.CommandReceipt>(
    256,
    0.75f,
    true,
) {
    override fun removeEldestEntry(
        eldest: MutableMap.MutableEntry<String, ProductionWebAppRuntime.CommandReceipt>?,
    ): Boolean {
        // Checked after every put, so size never stays above 256; reads also refresh recency.
        return size > 256
    }
}
