package com.galreno.app.core.database

import kotlinx.coroutines.flow.FlowCollector

internal class LastViewedCollector(
    private val thisUnsafeFlow: FlowCollector<Long?>
) : FlowCollector<EventHistoryViewEntity?> {
    /**
     * A missing view row emits null rather than a timestamp.
     */
    override suspend fun emit(value: EventHistoryViewEntity?) {
        thisUnsafeFlow.emit(value?.lastViewedAtEpochMillis)
    }
}
