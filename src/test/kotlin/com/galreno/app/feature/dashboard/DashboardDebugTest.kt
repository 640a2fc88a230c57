package com.galreno.app.feature.dashboard

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import com.galreno.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardDebugTest {
    private lateinit var fixture: DashboardTestFixture
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(
        object : ExternalResource() {
            override fun before() {
                fixture = DashboardTestFixture()
                fixture.storePet()
            }
        },
    ).around(composeRule)

    @Test
    fun debug() {
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasText("Покормить")).fetchSemanticsNodes().isNotEmpty() }
        println("TREE1 " + composeRule.onRoot().printToString())
        composeRule.onNodeWithText("Покормить").performClick()
        composeRule.waitForIdle()
        println("TREE2 " + composeRule.onRoot().printToString())
    }
}
