/*
 * Renders one scheduled story and sends a picked answer to the scheduled-story coordinator. Local
 * state holds the story shown, a busy flag and a failure flag. A successful choice replaces the
 * shown story with the one the coordinator returns, which carries the result fields, so the screen
 * switches from choice buttons to the result. The busy flag disables every choice while a request
 * runs.
 */
package com.galreno.app.feature.travel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galreno.app.core.database.LocalScheduledStory
import kotlinx.coroutines.launch

/**
 * Shows a stored scheduled story. Until it is answered its choices go to the backend through the
 * coordinator; then the stored result is shown. A failed choice can be sent again.
 */
@Composable
internal fun StoryRoute(
    story: LocalScheduledStory,
    coordinator: ScheduledStoryCoordinator,
    onBack: () -> Unit,
) {
    // Keyed by story id, so a different story resets the shown copy, while a new object for the
    // same id is ignored and the locally updated copy stays.
    val current = remember(story.story.storyId) { mutableStateOf(story) }
    val busy = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val shown = current.value
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF2A1E46))
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TravelButton("Назад", enabled = true, onClick = onBack)
        TravelText(shown.story.title, 24)
        TravelText(shown.story.text, 16)
        TravelText(shown.story.question, 18)
        if (busy.value) TravelText("Отправляю…", 16)
        if (failed.value) TravelText("Не получилось. Попробуй ещё раз.", 16)
        val resultText = shown.resultText
        if (resultText == null) {
            shown.story.choices.forEach { choice ->
                TravelButton(choice, enabled = !busy.value) {
                    busy.value = true
                    failed.value = false
                    scope.launch {
                        // Reads the latest shown story when the coroutine runs, so a resend uses
                        // any update already applied.
                        when (val result = coordinator.choose(current.value, choice)) {
                            is ScheduledStoryChoiceResult.Chosen -> current.value = result.story
                            is ScheduledStoryChoiceResult.Failure -> failed.value = true
                        }
                        // Cleared after either outcome so the choices enable again.
                        busy.value = false
                    }
                }
            }
        } else {
            TravelText("Выбор: ${shown.selectedChoice}", 16)
            TravelText(resultText, 16)
            shown.resultReaction?.let { TravelText(it, 16) }
            shown.resultConsequence?.let { TravelText(it, 16) }
            // Experience is shown as a plus count; for example, 15 becomes "+15 опыта".
            shown.resultExperienceGained?.let { TravelText("+$it опыта", 16) }
        }
    }
}
