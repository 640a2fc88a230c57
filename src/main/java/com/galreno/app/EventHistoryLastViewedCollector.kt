package com.galreno.app

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Each emitted value (null when nothing was viewed yet) replaces the held value with no ordering check.
 */
internal class EventHistoryLastViewedCollector(
    private val eventHistoryLastViewed: MutableState<Long?>,
) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        eventHistoryLastViewed.value = value
    }
}
