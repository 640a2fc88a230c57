package com.galreno.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasText
import com.galreno.stubs.StandInBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start on this machine (README): launches MainActivity under Robolectric against the
 * stand-in backend from stubs/ (or none with -Dgalreno.start.backend=off), lets it settle and prints
 * what the screen shows. Surefire leaves it out of the test run; `-Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val backend = if (System.getProperty("galreno.start.backend") == "off") null else StandInBackend.shared()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitUntil(30_000) {
            compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        compose.waitForIdle()
        println("=== Galreno: MainActivity (backend ${backend?.baseUrl ?: "off"}) ===")
        println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
    }
}
