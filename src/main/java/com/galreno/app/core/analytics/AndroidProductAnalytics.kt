/*
 * Records named analytics events under a session id, creating each event on the calling thread and
 * writing it to a persistent store on a background scope, which schedules a flush when the store
 * accepts it. One lock guards the session id, the intake flag and the background time. The
 * foreground and background callbacks use that time to decide when a session expires and when to
 * publish its start event. clear stops intake before wiping the store, and close cancels pending
 * writes before closing the store.
 */
package com.galreno.app.core.analytics

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

class AndroidProductAnalytics(
    context: Context,
    private val nowEpochMillis: () -> Long = System::currentTimeMillis,
) : ProductAnalytics {
    private val applicationContext = context.applicationContext
    private val store = AnalyticsStore(applicationContext, nowEpochMillis)
    /**
     * SupervisorJob keeps one failed store write from cancelling the other pending writes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val factory = AnalyticsEventFactory(
        "0.1.22",
        23L,
        "debug",
        "internal",
        nowEpochMillis,
    )
    private val lock = Any()
    private var sessionId = UUID.randomUUID().toString()
    private var acceptingEvents = true
    private var lastBackgroundAtEpochMillis: Long? = null
    private var sessionPublished = false

    /**
     * The event is built under the lock so it carries the session id current at call time; a
     * disabled recorder or a factory exception drops the event silently.
     */
    override fun record(name: String, properties: Map<String, String>) {
        val event = synchronized(lock) {
            if (!acceptingEvents) return
            runCatching { factory.create(sessionId, name, properties) }.getOrNull()
        } ?: return
        scope.launch {
            if (store.record(event)) {
                AnalyticsFlushScheduler.enqueue(applicationContext)
            }
        }
    }

    override fun onForeground() {
        // Deciding under the lock and setting sessionPublished lets only one caller publish
        // session_started per session; for example, background at 0 and foreground at 1,800,000 ms
        // reaches the 30-minute limit and starts a new session.
        val shouldPublishSession = synchronized(lock) {
            val previousBackground = lastBackgroundAtEpochMillis
            // A long enough stay in the background starts a new session.
            if (
                previousBackground != null &&
                nowEpochMillis() - previousBackground >= SessionExpiryMillis
            ) {
                sessionId = UUID.randomUUID().toString()
                sessionPublished = false
            }
            lastBackgroundAtEpochMillis = null
            if (!sessionPublished) {
                sessionPublished = true
                true
            } else {
                false
            }
        }
        if (shouldPublishSession) {
            record("session_started")
        }
    }

    override fun onBackground() {
        synchronized(lock) {
            lastBackgroundAtEpochMillis = nowEpochMillis()
        }
    }

    override suspend fun clear() {
        // Intake is turned off first so no event recorded during the wipe can be written back into
        // the cleared store.
        synchronized(lock) {
            acceptingEvents = false
        }
        scope.cancel()
        withContext(Dispatchers.IO) {
            store.clear()
        }
    }

    override fun close() {
        scope.cancel()
        store.close()
    }

    private companion object {
        const val SessionExpiryMillis = 30L * 60L * 1_000L
    }
}
