/*
 * Ties a media work key to a verified asset, with a mutable reference count that starts at zero.
 */
package com.galreno.app.core.webview

internal class SharedMediaLease(
    val work: MediaWorkKey,
    val asset: VerifiedWebMediaAsset,
    var referenceCount: Int = 0,
)
