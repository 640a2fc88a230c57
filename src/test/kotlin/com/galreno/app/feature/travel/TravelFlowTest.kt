/*
 * Drives MainActivity under Robolectric with a Compose test rule to check the travel and story
 * routes end to end. Picking a destination posts a travel job; the video is polled until ready,
 * then marked consumed; the completion worker posts no return notice; and a second travel can
 * start. The onboarding path runs through the leaves and the bat story to a first session that can
 * be restarted, and a scheduled story opens from an intent extra. setUp prepares the backend, the
 * pet, a test WorkManager and the notification permission before each test launches the activity
 * itself. Each test then waits on visible text and checks the repository and the backend's request
 * log.
 */
package com.galreno.app.feature.travel

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.galreno.app.MainActivity
import com.galreno.app.core.background.CompletionSyncWorker
import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.database.restartFirstSession
import com.galreno.app.feature.dashboard.DashboardTestFixture
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
 * The Travel and Story routes from the running app, against the stand-in backend, for the stored
 * pet of the app's guest account.
 */
@RunWith(RobolectricTestRunner::class)
class TravelFlowTest {
    /**
     * An empty rule: it starts no activity of its own and finds the Compose content of the
     * activity that launch builds.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private lateinit var fixture: DashboardTestFixture
    /**
     * Null until launch runs, so tearDown also copes with a test that never launched.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        fixture = DashboardTestFixture()
        // Sets up a test WorkManager for the app context before the activity starts.
        WorkManagerTestInitHelper.initializeTestWorkManager(fixture.context)
        // The permission is granted so that notifications can be posted at all. Without it, the
        // check that no return notice was posted would pass for the wrong reason.
        shadowOf(fixture.context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        fixture.storePet()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun launch(intent: Intent = Intent(fixture.context, MainActivity::class.java)) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * Matches text anywhere inside a node's text and only reports whether a match exists; it does
     * not assert.
     */
    private fun shown(text: String) = composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * waitUntil throws if the text has not appeared within 15 seconds, which fails the test.
     */
    private fun awaitText(text: String) = composeRule.waitUntil(15_000) { shown(text) }

    @Test
    fun aPickedDestinationTravelsItsVideoPlaysAndIsConsumedAndAnotherTravelFollows() {
        launch()
        awaitText("Покормить")
        composeRule.onNodeWithText("Путешествие").performClick()
        awaitText(TravelDestinations[0])
        composeRule.onNodeWithText(TravelDestinations[0]).performClick()
        awaitText("Посмотреть видео")
        assertTrue("POST /api/android/travel/jobs" in fixture.backend.requests())

        // The stand-in's job is still running at the first poll; asking again finds the video.
        repeat(3) {
            if (!shown("Готово")) {
                composeRule.onNodeWithText("Посмотреть видео").performClick()
                composeRule.waitUntil(15_000) { shown("Готово") || shown("Не получилось") }
            }
        }
        awaitText("Готово")
        assertTrue(shown("Видео путешествия"))
        // single() requires exactly one stored travel video for the pet. Its prompt must be the
        // picked destination.
        val asset = fixture.withRepository { it.observeTravelVideoAssets(fixture.accountId, fixture.pet.petId).first().single() }
        assertEquals(TravelDestinations[0], asset.prompt)

        composeRule.onNodeWithText("Готово").performScrollTo().performClick()
        awaitText("Покормить")
        val consumed = fixture.withRepository { it.observeTravelVideoAssets(fixture.accountId, fixture.pet.petId).first().single() }
        // Pressing "Готово" marks the video consumed by stamping consumedAtEpochMillis.
        assertNotNull(consumed.consumedAtEpochMillis)

        // The travel was settled when its video was shown: the sync announces nothing, and another travel starts.
        runBlocking { TestListenableWorkerBuilder<CompletionSyncWorker>(fixture.context).build().doWork() }
        val posted = shadowOf(fixture.context.getSystemService(NotificationManager::class.java)).allNotifications
        // "android.title" is the title key in a notification's extras.
        assertFalse(posted.any { it.extras.getString("android.title") == "Я вернулся из путешествия" })
        composeRule.onNodeWithText("Путешествие").performClick()
        awaitText(TravelDestinations[1])
        composeRule.onNodeWithText(TravelDestinations[1]).performClick()
        awaitText("Посмотреть видео")
        // Two job posts: one per travel started.
        assertEquals(2, fixture.backend.requests().count { it == "POST /api/android/travel/jobs" })
    }

    @Test
    fun theLeavesLeadToTheBatStoryWhoseFinishedSessionRestartsAtOnePress() {
        fixture.withRepository { repository ->
            repository.restartFirstSession(fixture.accountId, fixture.pet.petId, 1L)
            // Advances the session one stage pair at a time until a pair's from-stage is
            // AwaitingRemedy, so the last step applied moves into AwaitingRemedy. With stages A,
            // B, AwaitingRemedy, C, only (A,B) and (B,AwaitingRemedy) run. Each step gets its own
            // request key "to-<stage>".
            FirstSessionStage.entries.zipWithNext().takeWhile { (from, _) -> from != FirstSessionStage.AwaitingRemedy }
                .forEach { (from, to) -> repository.advanceFirstSession(fixture.accountId, fixture.pet.petId, "to-$to", null, from, to, 2L) }
        }
        launch()
        awaitText("дай ему листья")
        composeRule.onNodeWithText("Покормить").performClick()
        // A drag from the item's centre 150 px upward.
        composeRule.onNodeWithText("Листья").performTouchInput { down(center); moveBy(Offset(0f, -150f)); up() }
        awaitText("Летучей мыши нужна помощь")
        composeRule.onNodeWithText("Путешествие").performClick()
        awaitText("Пещера летучей мыши")
        composeRule.onNodeWithText("Пещера летучей мыши").performClick()
        awaitText("Млекопитающие")
        composeRule.onNodeWithText("Млекопитающие").performClick()
        awaitText("Верно!")
        composeRule.onNodeWithText("Готово").performScrollTo().performClick()
        awaitText("Первый день позади")

        // The finished session restarts at one press; during the session the same button skips it.
        val stored = { fixture.withRepository { it.getFirstSession(fixture.accountId, fixture.pet.petId) }?.stage }
        composeRule.onNodeWithText("Готово").performClick()
        awaitText("Обучение заново")
        composeRule.onNodeWithText("Обучение заново").performClick()
        awaitText("Поздоровайся с питомцем в чате")
        // Restarting stores the session again at AwaitingChat.
        assertEquals(FirstSessionStage.AwaitingChat, stored())
        composeRule.onNodeWithText("Пропустить обучение").performClick()
        composeRule.waitUntil(15_000) { !shown("Поздоровайся") }
        // Skipping removes the stored session entirely.
        assertNull(stored())
    }

    @Test
    fun aStoryExtraOpensTheStoryAndItsChoiceIsStored() {
        val story = fixture.withRepository {
            val due = ScheduledStoryCoordinator(fixture.accountId, it, fixture.featureApi())
            // The first check returns only Pending. The second returns Saved along with the story.
            assertEquals(ScheduledStoryDueResult.Pending, due.checkDue(fixture.pet))
            (due.checkDue(fixture.pet) as ScheduledStoryDueResult.Saved).story
        }
        // The story id travels in the "galreno.storyId" extra of the launch intent.
        launch(Intent(fixture.context, MainActivity::class.java).putExtra("galreno.storyId", story.storyId))
        awaitText(story.question)
        // onFirst because the choice text may match more than one node.
        composeRule.onAllNodesWithText(story.choices[0]).onFirst().performClick()
        awaitText("Выбор: ${story.choices[0]}")
        val stored = fixture.withRepository { repository ->
            repository.observeScheduledStories(fixture.accountId, fixture.pet.petId).first().single { it.story.storyId == story.storyId }
        }
        assertEquals(story.choices[0], stored.selectedChoice)
        assertNotNull(stored.resultText)
    }
}
