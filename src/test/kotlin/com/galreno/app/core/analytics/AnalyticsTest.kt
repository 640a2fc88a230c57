package com.galreno.app.core.analytics

import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.galreno.app.MainActivity
import com.galreno.app.core.background.appContext
import com.galreno.app.core.background.signIn
import com.galreno.stubs.StandInBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Product analytics from record to upload, and the crash marker, as the app's start wires them.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    /**
     * Reset before each test and started again after each one, since some tests stop it.
     */
    private val backend = StandInBackend.shared()

    @Before
    fun setUp() {
        backend.reset()
        WorkManagerTestInitHelper.initializeTestWorkManager(appContext)
    }

    @After
    fun restartBackend() = backend.start()

    private fun stored(): List<AnalyticsEvent> = AnalyticsStore(appContext).use { it.loadBatch() }

    private fun recordAndWait(vararg names: String) {
        stored() // creates the schema first, so the polling below never races the app's store creating it
        val analytics = AndroidProductAnalytics(appContext)
        names.forEach { analytics.record(it, mapOf("screen" to "dashboard")) }
        // Polls every 20 ms for up to 20 s and returns either way; the assertions that follow
        // catch a shortfall.
        val deadline = System.currentTimeMillis() + 20_000
        while (stored().size < names.size && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    private fun flush(): ListenableWorker.Result = runBlocking {
        // get() blocks until the worker returns its result.
        TestListenableWorkerBuilder<AnalyticsFlushWorker>(appContext).build().startWork().get()
    }

    @Test
    fun recordedEventsAreUploadedByTheScheduledFlushAndThenDeleted() {
        signIn()
        recordAndWait("feature_opened", "pet_fed")
        val flushes = WorkManager.getInstance(appContext).getWorkInfosForUniqueWork("galreno-analytics-flush").get()
        // Recording queued the flush; the test runs the worker itself instead of waiting for it.
        assertEquals(WorkInfo.State.ENQUEUED, flushes.single().state)

        assertTrue(flush() is ListenableWorker.Result.Success)
        // single(): both events go up in one request.
        val batch = backend.bodies("/api/android/analytics/events").single()
        assertTrue(batch.contains("\"name\":\"feature_opened\"") && batch.contains("\"name\":\"pet_fed\""))
        // The uploaded events are deleted from the store.
        assertTrue(stored().isEmpty())
    }

    @Test
    fun aRelaunchedActivityKeepsTheProcessAnalyticsSession() {
        stored()
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        val deadline = System.currentTimeMillis() + 20_000
        // Waits for the first launch's session_started to be stored.
        while (stored().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        first.pause().stop().destroy()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A second session_started would be stored within moments.
        Thread.sleep(2_000)
        // Both activities share one process, so only one session_started is stored.
        assertEquals(listOf("session_started"), stored().map { it.name })
    }

    @Test
    fun eventsStayStoredWhenTheUploadMustWait() {
        signIn()
        recordAndWait("feature_opened")
        backend.stop()
        // An unreachable backend makes the worker ask for a retry.
        assertTrue(flush() is ListenableWorker.Result.Retry)
        backend.start()
        // A 503 from the upload endpoint also gives Retry, and both failed flushes leave the event
        // stored.
        backend.forceStatus("/api/android/analytics/events", 503)
        assertTrue(flush() is ListenableWorker.Result.Retry)
        assertEquals(listOf("feature_opened"), stored().map { it.name })
    }

    @Test
    fun aCrashIsReportedOnceOnTheNextStart() {
        val recorded = mutableListOf<Pair<String, Map<String, String>>>()
        val analytics = object : ProductAnalytics {
            override fun record(name: String, properties: Map<String, String>) {
                recorded += name to properties
            }
            override fun onForeground() = Unit
            override fun onBackground() = Unit
            override suspend fun clear() = Unit
        }
        val original = Thread.getDefaultUncaughtExceptionHandler()
        // A no-op earlier handler, so the reporter has one to hand the crash to.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
        try {
            val crashed = SanitizedCrashReporter(appContext, analytics)
            crashed.install()
            // Calls the handler the reporter installed directly, as a crash on this thread would.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
            crashed.close()
            // Nothing is recorded while crashing; the report waits for a later start.
            assertTrue(recorded.isEmpty())

            SanitizedCrashReporter(appContext, analytics).apply { install(); close() }
            SanitizedCrashReporter(appContext, analytics).apply { install(); close() }
            // Two more starts record app_crash once, with only an error code.
            assertEquals(listOf("app_crash" to mapOf("error_code" to "uncaught_exception")), recorded)
        } finally {
            // The JVM's earlier handler comes back whatever happened.
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
