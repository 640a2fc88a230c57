/*
 * Holds one dashboard reply and works out which text portion to show, adding an ellipsis while
 * later portions remain.
 */
package com.galreno.app.feature.dashboard

data class DashboardReply(
    val requestKey: String,
    val text: String,
    val portionIndex: Int = 0,
    val explicitPortions: List<String>? = null,
    val autoAdvanceDelayMillis: Long = 6_000,
) {
    val portions: List<String>
        get() = explicitPortions
            ?.map { it.withCapitalizedSentenceStarts() }
            ?: splitDashboardReplyPortions(text.withCapitalizedSentenceStarts())

    /**
     * An out-of-range portionIndex, such as 5 with three portions, falls back to the full text,
     * and no ellipsis is added.
     */
    val visibleText: String
        get() = (portions.getOrNull(portionIndex) ?: text)
            .let { if (hasNextPortion && !it.endsWith('…')) "$it…" else it }

    val hasNextPortion: Boolean
        get() = portionIndex < portions.lastIndex
}
