package com.galreno.app.core.webview

import kotlinx.coroutines.delay

/**
 * Same cancellable suspension as sleepMillis, pausing the coroutine for millis milliseconds.
 */
internal suspend fun sleepMillisAgain(millis: Long) {
    delay(millis)
}
