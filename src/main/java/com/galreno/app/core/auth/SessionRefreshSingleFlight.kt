/*
 * Serializes blocks through one shared Mutex, so only one runs at a time.
 */
package com.galreno.app.core.auth

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object SessionRefreshSingleFlight {
    private val mutex = Mutex()
    suspend fun <T> withLock(block: suspend () -> T): T = mutex.withLock { block() }
}
