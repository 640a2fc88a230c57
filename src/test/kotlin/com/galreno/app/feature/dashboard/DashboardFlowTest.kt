package com.galreno.app.feature.dashboard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.work.testing.TestListenableWorkerBuilder
import com.galreno.app.MainActivity
import com.galreno.app.core.background.CompletionSyncWorker
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.model.ScheduledStory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.time.Instant
import java.util.concurrent.TimeUnit

/**
 * Each dashboard job from the running app: MainActivity starts against the stand-in backend and
 * finds the stored pet (and one scheduled story) of its guest account.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class DashboardFlowTest {
    private lateinit var fixture: DashboardTestFixture
    /**
     * This is also the value the events screen must store as its last-viewed time.
     */
    private val storyAt = Instant.parse("2026-01-02T10:00:00Z")

    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(
        object : ExternalResource() {
            // The ExternalResource runs before the compose rule launches the activity, so the pet
            // and the story are stored first.
            override fun before() {
                fixture = DashboardTestFixture()
                fixture.storePet()
                fixture.withRepository {
                    it.saveScheduledStory(
                        LocalScheduledStory(
                            fixture.accountId,
                            ScheduledStory(
                                "story-1", fixture.pet.petId, "Лесная тайна", "Пуша нашёл в лесу светлячка.", "Что дальше?",
                                listOf("Догнать", "Отпустить", "Позвать друзей", "Уснуть"), storyAt.toString(),
                            ),
                        ),
                    )
                }
            }
        },
    ).around(composeRule)

    private fun awaitText(text: String) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The feed button's label marks the dashboard as shown.
     */
    private fun awaitDashboard() = awaitText("Покормить")

    @Test
    fun tappingThePetSavesTheTap() {
        awaitDashboard()
        composeRule.onNodeWithContentDescription("Питомец Пуша").performClick()
        composeRule.waitUntil(15_000) { fixture.storedPet().petTapProgress == 1 }
    }

    @Test
    fun foodDroppedOnThePetFeedsItWhileADropOutsideCancels() {
        awaitDashboard()
        composeRule.onNodeWithText("Покормить").performClick()
        // A 5000 px drag to the right ends far from the pet, so the drop cancels and the stored
        // hunger is unchanged.
        composeRule.onNodeWithText("Ягоды").performTouchInput { down(center); moveBy(Offset(5_000f, 0f)); up() }
        composeRule.waitForIdle()
        assertEquals(fixture.pet.hunger, fixture.storedPet().hunger)

        // A 150 px drag upward ends over the pet, and the feed raises hunger to 75.
        composeRule.onNodeWithText("Ягоды").performTouchInput { down(center); moveBy(Offset(0f, -150f)); up() }
        awaitText("Ням-ням! Спасибо за ягоды!")
        awaitText("Сытость 75")
        assertEquals(75, fixture.storedPet().hunger)
    }

    @Test
    fun chatMessageGetsTheBackendsReplyAndIsStored() {
        awaitDashboard()
        composeRule.onNodeWithText("Чат").performClick()
        composeRule.onNodeWithContentDescription("Сообщение").performTextInput("Ты молодец")
        composeRule.onNodeWithText("Отправить").performClick()
        awaitText("Пуша сияет от радости")

        val stored = fixture.withRepository { it.recentChatMessages(fixture.accountId, fixture.pet.petId, 10) }
        // The user's message is stored first and the pet's reply second.
        assertEquals(listOf("user", "pet"), stored.map { it.role })
        assertEquals("Ты молодец", stored.first().text)
        assertTrue(fixture.storedPet().happiness > fixture.pet.happiness)
    }

    @Test
    fun requestedOutfitShowsItsNewLookAfterTheCompletionSync() {
        awaitDashboard()
        composeRule.onNodeWithText("Образ").performClick()
        composeRule.onNodeWithContentDescription("Опиши образ").performTextInput("красная шляпа")
        composeRule.onNodeWithText("Заказать образ").performClick()
        awaitText("готовится")

        // The stand-in finishes a job on its second poll.
        repeat(2) { runBlocking { TestListenableWorkerBuilder<CompletionSyncWorker>(fixture.context).build().doWork() } }
        // After the second run the stored pet has a new asset set id.
        assertNotEquals(fixture.pet.generatedMedia.assetSetId, fixture.storedPet().generatedMedia.assetSetId)
        // The compose clock and the main looper both move 6 seconds so the delayed "ready" message
        // appears.
        composeRule.mainClock.advanceTimeBy(6_000)
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        awaitText("Новый образ готов!")
    }

    @Test
    fun failedOutfitShowsAndKeepsTheRefundedExperience() {
        fixture.backend.failGenerations = true
        awaitDashboard()
        // The ambient line, which saves the pet it was asked with, comes first.
        composeRule.mainClock.advanceTimeBy(5_000)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        awaitText("радуется новому дню")
        composeRule.onNodeWithText("Образ").performClick()
        composeRule.onNodeWithContentDescription("Опиши образ").performTextInput("красная шляпа")
        composeRule.onNodeWithText("Заказать образ").performClick()
        awaitText("готовится")

        repeat(2) { runBlocking { TestListenableWorkerBuilder<CompletionSyncWorker>(fixture.context).build().doWork() } }
        // Experience equals its starting value after the failed job, so what the order took has
        // been given back.
        assertEquals(fixture.pet.experience, fixture.storedPet().experience)
        composeRule.mainClock.advanceTimeBy(6_000)
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        awaitText("Образ не получился")
        awaitText("Опыт ${fixture.pet.experience}")
        composeRule.onNodeWithContentDescription("Питомец Пуша").performClick()
        // The tap saves its progress, yet experience stays at the refunded value.
        composeRule.waitUntil(15_000) { fixture.storedPet().petTapProgress == 1 }
        assertEquals(fixture.pet.experience, fixture.storedPet().experience)
    }

    @Test
    fun eventsMarkTheStoryNewWhileOpenAndNotOnTheNextOpening() {
        awaitDashboard()
        composeRule.onNodeWithText("События").performClick()
        awaitText("Лесная тайна · новое")
        composeRule.waitUntil(15_000) {
            // While the list is open, the stored last-viewed time becomes the story's time, and
            // the story still shows as new.
            fixture.withRepository { it.observeEventHistoryLastViewed(fixture.accountId, fixture.pet.petId).first() } == storyAt.toEpochMilli()
        }
        composeRule.waitForIdle()
        composeRule.onNodeWithText("Лесная тайна · новое").assertExists()

        composeRule.onNodeWithText("Назад").performClick()
        awaitDashboard()
        composeRule.onNodeWithText("События").performClick()
        awaitText("Лесная тайна")
        // When the events screen is opened again, the story is no longer marked new.
        composeRule.onNodeWithText("Лесная тайна · новое").assertDoesNotExist()
    }
}
