/*
 * Drives the Dashboard's debug menu through a MainActivity that Robolectric starts with the
 * fixture's pet already stored. The checks cover both the shown text and the values read back by
 * debugFixturePetId and debugDeadPetId. Each debug action opens the "Debug" menu, waits for its
 * label to appear and clicks it.
 */
package com.galreno.app.debug

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.testing.WorkManagerTestInitHelper
import com.galreno.app.MainActivity
import com.galreno.app.debugmenu.debugDeadPetId
import com.galreno.app.debugmenu.debugFixturePetId
import com.galreno.app.feature.dashboard.DashboardTestFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The Dashboard's debug menu in the running app, for the stored pet of the guest account.
 */
@RunWith(RobolectricTestRunner::class)
class DebugMenuFlowTest {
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
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        // The controller is nullable, so teardown still runs if setUp failed before the activity
        // was built.
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * The match is by substring because the header line goes on after "name ·".
     */
    private fun awaitText(text: String) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun debugAction(label: String) {
        composeRule.onNodeWithText("Debug").performClick()
        awaitText(label)
        composeRule.onNodeWithText(label).performClick()
    }

    @Test
    fun aChosenFixturePetIsShownAndClearingReturnsTheStoredOne() {
        // When a pet is shown, the header carries its name followed by " ·".
        awaitText("${fixture.pet.name} ·")
        debugAction("Выбрать тестового питомца")
        awaitText("${debugTestPetFixture().name} ·")
        assertEquals(debugTestPetFixture().petId, debugFixturePetId(fixture.context))

        debugAction("Вернуть своего питомца")
        awaitText("${fixture.pet.name} ·")
        assertEquals(null, debugFixturePetId(fixture.context))
    }

    @Test
    fun aDeadPetIsFlaggedAndRevivingClearsTheFlagAndRestoresItsStats() {
        awaitText("${fixture.pet.name} ·")
        debugAction("Питомец умер")
        // A dead pet shows all three stats at 0, and its stored hunger drops to 0 as well.
        awaitText("Сытость 0 · Радость 0 · Энергия 0")
        assertEquals(0, fixture.storedPet().hunger)
        composeRule.onNodeWithText("Debug").performClick()
        // The reopened menu names the pet that was flagged dead.
        awaitText("Отмечен мёртвым: ${fixture.pet.petId}")

        // The menu is already open from the click above, so the revive item is clicked directly.
        composeRule.onNodeWithText("Оживить питомца").performClick()
        composeRule.waitUntil(15_000) { debugDeadPetId(fixture.context) == null }
        awaitText("Сытость 80 · Радость 80 · Энергия 80")
        // Reviving stores 80 for the overall, health and mood percentages alike.
        assertEquals(listOf(80, 80, 80), fixture.storedPet().run { listOf(overallStatusPercent, healthPercent, moodPercent) })
    }
}
