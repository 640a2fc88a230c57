package com.galreno.app.core.webview

import kotlinx.coroutines.delay

/**
 * Suspends for millis without blocking the thread; cancellation ends it early.
 */
internal suspend fun sleepMillis(millis: Long) {
    delay(millis)
}
