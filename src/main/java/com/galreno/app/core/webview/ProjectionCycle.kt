/*
 * Holds the mutable sets of one projection cycle; linked sets keep insertion order and drop
 * duplicates.
 */
package com.galreno.app.core.webview

import java.util.LinkedHashSet

private data class ProjectionCycle(
    val slots: MutableSet<MediaSlot> = linkedSetOf(),
    val unslotted: MutableSet<PendingWebMedia> = linkedSetOf(),
    val historyByRecency: LinkedHashSet<MediaWorkKey> = linkedSetOf(),
)
