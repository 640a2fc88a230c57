/*
 * Pairs a media publication identity with whether it consumed an acquired lease.
 */
package com.galreno.app.core.webview

private data class Installation(
    val identity: WebMediaPublicationIdentity,
    val consumedAcquiredLease: Boolean
)
