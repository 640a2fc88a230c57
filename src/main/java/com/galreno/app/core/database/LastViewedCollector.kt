/*
 * Maps each emitted view-history entity to its last-viewed epoch millis, forwarding null when the
 * entity is null.
 */
package com.galreno.app.core.database

import kotlinx.coroutines.flow.FlowCollector

internal class LastViewedCollector(
    private val downstream: FlowCollector<Long?>
) : FlowCollector<EventHistoryViewEntity?> {
    override suspend fun emit(value: EventHistoryViewEntity?) {
        downstream.emit(value?.lastViewedAtEpochMillis)
    }
}
