package com.galreno.app.feature.travel

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.testing.WorkManagerTestInitHelper
import com.galreno.app.MainActivity
import com.galreno.app.feature.dashboard.DashboardTestFixture
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private lateinit var fixture: DashboardTestFixture
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        fixture = DashboardTestFixture()
        WorkManagerTestInitHelper.initializeTestWorkManager(fixture.context)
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

    private fun shown(text: String) = composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun awaitText(text: String) = composeRule.waitUntil(15_000) { shown(text) }

    @Test
    fun aPickedDestinationTravelsAndItsVideoIsShownAndConsumed() {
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
        val asset = fixture.withRepository { it.observeTravelVideoAssets(fixture.accountId, fixture.pet.petId).first().single() }
        assertEquals(TravelDestinations[0], asset.prompt)

        composeRule.onNodeWithText("Готово").performClick()
        awaitText("Покормить")
        val consumed = fixture.withRepository { it.observeTravelVideoAssets(fixture.accountId, fixture.pet.petId).first().single() }
        assertNotNull(consumed.consumedAtEpochMillis)
    }

    @Test
    fun aStoryExtraOpensTheStoryAndItsChoiceIsStored() {
        val story = fixture.withRepository {
            val due = ScheduledStoryCoordinator(fixture.accountId, it, fixture.featureApi())
            assertEquals(ScheduledStoryDueResult.Pending, due.checkDue(fixture.pet))
            (due.checkDue(fixture.pet) as ScheduledStoryDueResult.Saved).story
        }
        launch(Intent(fixture.context, MainActivity::class.java).putExtra("galreno.storyId", story.storyId))
        awaitText(story.question)
        composeRule.onAllNodesWithText(story.choices[0]).onFirst().performClick()
        awaitText("Выбор: ${story.choices[0]}")
        val stored = fixture.withRepository { repository ->
            repository.observeScheduledStories(fixture.accountId, fixture.pet.petId).first().single { it.story.storyId == story.storyId }
        }
        assertEquals(story.choices[0], stored.selectedChoice)
        assertNotNull(stored.resultText)
    }
}
