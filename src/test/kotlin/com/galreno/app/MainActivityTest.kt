package com.galreno.app

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.galreno.app.core.auth.AndroidInstallationIdProvider
import com.galreno.app.core.auth.HttpGuestSessionExchange
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.auth.SessionLoadResult
import com.galreno.app.core.auth.androidSessionRepository
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.OwnedPetSnapshot
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.ScheduledStory
import com.galreno.app.core.model.Session
import com.galreno.app.debug.debugTestPetFixture
import com.galreno.stubs.StandInBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * MainActivity's launch, routing, deep links and failure notifications, against the stand-in
 * backend.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * An empty rule, because the activities come from Robolectric.buildActivity; the rule only
     * finds whatever compose content the launched activity shows.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * One instance serves every test class, which is why it is reset before each test and started
     * again after each one.
     */
    private val backend = StandInBackend.shared()
    /**
     * Set by launch; null when nothing was launched, and set back to null by a test that ends its
     * own activity.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        backend.reset()
        // A test WorkManager, so the app's unique work can be looked up and run by hand through
        // its test driver.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // Granted by default; the notification test denies it and grants it again.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        // With no launch the chain does nothing.
        controller?.pause()?.stop()?.destroy()
        // Started again even when a test stopped it, so the next test finds it up.
        backend.start()
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it }.get()

    /**
     * waitUntil fails the test after TimeoutMillis, 15 s; substring lets a prefix such as "Вопрос
     * 1 из" match the whole question counter.
     */
    private fun waitForText(text: String, substring: Boolean = false) = composeRule.waitUntil(TimeoutMillis) {
        composeRule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Checks once, without waiting.
     */
    private fun shown(text: String): Boolean =
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** The account the stand-in gives this installation: the one the app's guest session gets. */
    private fun accountId(): String = runBlocking {
        val installationId = requireNotNull(AndroidInstallationIdProvider(context).getOrCreate())
        requireNotNull(
            HttpGuestSessionExchange(BuildConfig.BACKEND_BASE_URL, true).exchange(installationId),
        ).accountId
    }

    /**
     * The database is closed even when the block throws.
     */
    private fun <T> withRepository(block: suspend (PetLocalRepository) -> T): T = runBlocking {
        val database = GalrenoDatabase.build(context)
        try {
            block(PetLocalRepository(database))
        } finally {
            database.close()
        }
    }

    private fun storePet(accountId: String): PetDashboardState {
        // The fixed name "Tumo" is the text later tests wait for to know the Dashboard is shown.
        val pet = debugTestPetFixture().copy(petId = "pet-main-1", name = "Tumo")
        withRepository { it.replacePetSnapshot(OwnedPetSnapshot(accountId, pet, System.currentTimeMillis())) }
        return pet
    }

    @Test
    fun launchWithBackendUpShowsCreate() {
        // No stored pet, so the launch routes to the creation questions.
        launch()
        waitForText("Вопрос 1 из", substring = true)
        assertTrue(backend.requests().contains("POST /api/auth/guest"))
    }

    @Test
    fun launchWithStoredPetShowsDashboardWithItsNameAfterEachQuickLeave() {
        // Stored before the first launch, so every launch routes to the Dashboard.
        storePet(accountId())
        val escaped = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Collects failures thrown on any thread during the rounds instead of letting them end the
        // run; the earlier handler comes back in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, throwable -> synchronized(escaped) { escaped += throwable } }
        try {
            // Leaving right after the Dashboard shows, with its foreground story check under way, round
            // after round in one process, leaves the next launch its stored pet.
            repeat(LeaveRounds) { round ->
                controller?.get()?.onBackPressedDispatcher?.onBackPressed()
                // Destroyed right after the back press, while that launch's story check may still
                // be running.
                controller?.pause()?.stop()?.destroy()
                launch()
                waitForText("Tumo", substring = true)
                // Round n waits for at least n + 1 due-story requests: round 0 needs one. So each
                // launch has started its check before the next leave.
                composeRule.waitUntil(TimeoutMillis) { backend.requests().count { it == "POST /api/android/stories/due" } > round }
            }
            // After the last round the Dashboard still shows its Chat tab.
            assertTrue(shown("Чат"))
        } finally {
            controller?.pause()?.stop()?.destroy()
            controller = null
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        // Fails with the collected throwables when any thread threw during the rounds.
        assertEquals(emptyList<Throwable>(), synchronized(escaped) { escaped.toList() })
    }

    @Test
    fun backendDownShowsConnectionErrorAndRetryRoutesOn() {
        // Stopped before launch, so the guest session cannot be fetched.
        backend.stop()
        launch()
        waitForText("No connection to the server.")
        backend.start()
        // With the backend back, Retry routes on to the creation questions.
        composeRule.onNodeWithText("Retry").performClick()
        waitForText("Вопрос 1 из", substring = true)
    }

    @Test
    fun storyExtraOnLaunchOpensThatStory() {
        val accountId = accountId()
        val pet = storePet(accountId)
        val story = ScheduledStory(
            "story-main-1", pet.petId, "Лесная тропа", "Tumo нашёл тропинку.", "Куда пойти?",
            listOf("Налево", "Направо", "Прямо", "Назад к дому"), "2026-01-01T10:00:00Z",
        )
        // Stored under the account before launch, so the galreno.storyId extra finds it.
        withRepository { it.saveScheduledStory(LocalScheduledStory(accountId, story)) }
        launch(Intent(context, MainActivity::class.java).putExtra("galreno.storyId", story.storyId))
        waitForText("Лесная тропа")
        // One of the story's four choices is shown with it.
        assertTrue(shown("Налево"))
    }

    @Test
    fun travelExtraOnNewIntentOpensTravel() {
        storePet(accountId())
        launch()
        waitForText("Tumo", substring = true)
        // Delivered to the running activity, not through a new launch.
        controller!!.newIntent(
            Intent(context, MainActivity::class.java).putExtra("galreno.travelRequestKey", "travel-main-1"),
        )
        // Passes once the Dashboard's Chat is gone and the travel screen shows.
        composeRule.waitUntil(TimeoutMillis) { !shown("Чат") && shown("Путешествие") }
    }

    @Test
    fun failureNotificationLandsInOutboxAndIsShownInForeground() {
        val accountId = accountId()
        val pet = storePet(accountId)
        // Denied before launch, so the failure cannot be posted at once.
        shadowOf(context).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = launch()
        waitForText("Tumo", substring = true)
        // The session the launch stored; the cast fails when none was stored.
        val session = runBlocking { androidSessionRepository(context).load() as SessionLoadResult.Success }.session
        withRepository { notifyCreateGenerationFailed(activity, it, session, pet.petId, "create-main-1") }
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Without permission it waits in the outbox, unshown.
        val waiting = withRepository { it.getUnnotifiedNotifications(accountId, pet.petId) }
        assertTrue(waiting.any { it.stableKey == "create-main-1" })
        assertTrue(notifications.allNotifications.isEmpty())
        // Back in the foreground with permission, the foreground dispatch shows it and marks it sent.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Pausing, stopping, starting and resuming plays a return to the foreground.
        controller!!.pause().stop().start().resume()
        composeRule.waitUntil(TimeoutMillis) {
            notifications.allNotifications.any { shadowOf(it).contentTitle == "Ошибка создания" }
        }
        // The dispatch marks it sent right after showing it.
        composeRule.waitUntil(TimeoutMillis) {
            // Each poll opens its own database, so the check sees what the app has written.
            withRepository { it.getUnnotifiedNotifications(accountId, pet.petId) }.none { it.stableKey == "create-main-1" }
        }
    }


    @Test
    fun aChangeStoredInTheBackgroundReachesTheDashboard() {
        val accountId = accountId()
        val pet = storePet(accountId)
        launch()
        waitForText("Tumo", substring = true)
        // Lets the first launch settle before the stored snapshot changes.
        composeRule.waitForIdle()
        // What a background sync applies shows on the next return to the foreground.
        withRepository { it.replacePetSnapshot(OwnedPetSnapshot(accountId, pet.copy(name = "Mira"), System.currentTimeMillis())) }
        // The renamed snapshot can only reach the screen through this return to the foreground.
        controller!!.pause().stop().start().resume()
        waitForText("Mira", substring = true)
    }

    @Test
    fun aStoryTheStartedSyncStoresShowsOnTheOpenEventsScreen() {
        storePet(accountId())
        launch()
        waitForText("Tumo", substring = true)
        // The foreground check asks first; the stand-in has the story ready for the next ask.
        composeRule.waitUntil(TimeoutMillis) { "POST /api/android/stories/due" in backend.requests() }
        // Opens Events before the sync runs, so the story must arrive on an open screen.
        composeRule.onNodeWithText("События").performClick()
        // The empty state shows first.
        waitForText("Пока ничего не случилось")
        // single() also checks that exactly one unique work is queued under that name.
        val sync = WorkManager.getInstance(context).getWorkInfosForUniqueWork("galreno-story-sync").get().single().id
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(sync)
        waitForText("Загадочная находка", substring = true)
    }

    @Test
    fun routingFallsBackToErrorRoutesAndKeepsAnExplicitDebugRoute() {
        val activity = launch()
        waitForText("Вопрос 1 из", substring = true)
        val session = runBlocking { androidSessionRepository(context).load() as SessionLoadResult.Success }.session
        // A closed database makes the startup a Failure.
        val repository = PetLocalRepository(GalrenoDatabase.build(context).also { it.close() })
        // Runs routeLocalSession with a route state seeded with start and returns where it ends;
        // every other state starts empty.
        fun routed(session: Session?, explicit: Boolean, start: AppRoute?): AppRoute? {
            val route = mutableStateOf(start)
            runBlocking {
                MainActivity.routeLocalSession(
                    session, mutableStateOf(null), InMemoryAuthHeaderProvider(), AccountPetLifecycle(repository),
                    activity, repository, mutableStateOf(null), mutableStateOf(null), mutableStateOf(null), explicit,
                    route, mutableStateOf(null), mutableStateOf(null), mutableStateOf(null),
                )
            }
            return route.value
        }
        // A session with a failing database replaces even a Dashboard route.
        assertEquals(AppRoute.LocalDataError, routed(session, explicit = false, start = AppRoute.Dashboard))
        // With no session the route is ConnectionError.
        assertEquals(AppRoute.ConnectionError, routed(null, explicit = false, start = AppRoute.Dashboard))
        // An explicit route is kept.
        assertEquals(AppRoute.Events, routed(session, explicit = true, start = AppRoute.Events))
    }

    private companion object {
        /**
         * 15 s for every wait in these tests.
         */
        const val TimeoutMillis = 15_000L
        /**
         * Sixty launch-and-leave rounds in one process.
         */
        const val LeaveRounds = 60
    }
}
