/*
 * Bundles a pending media item with its shared lease and projection priority.
 */
package com.galreno.app.core.webview

internal data class RegistryEntry(
    val pending: PendingWebMedia,
    val lease: SharedMediaLease,
    val priority: WebMediaProjectionPriority,
)
