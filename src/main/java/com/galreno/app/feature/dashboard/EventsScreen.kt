package com.galreno.app.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.LocalTravelVideoAsset
import java.time.Instant

/**
 * One entry of the event history: a scheduled story or a finished travel video.
 */
private data class DashboardHistoryEvent(
    val key: String,
    val title: String,
    val text: String,
    val atEpochMillis: Long,
)

/**
 * The pet's event history, newest first, with events after lastViewedAtEpochMillis (as it was when
 * the screen opened) marked new. Once shown it reports the newest event's time through onViewed
 * (null without events); the marks stay until the screen closes.
 */
@Composable
fun EventsScreen(
    stories: List<LocalScheduledStory>,
    travelAssets: List<LocalTravelVideoAsset>,
    lastViewedAtEpochMillis: Long?,
    onViewed: (Long?) -> Unit,
    onBack: () -> Unit,
) {
    val events = remember(stories, travelAssets) {
        (stories.map { stored ->
            DashboardHistoryEvent(
                key = "story:${stored.story.storyId}",
                title = stored.story.title,
                text = stored.resultText ?: stored.story.text,
                atEpochMillis = runCatching { Instant.parse(stored.story.createdAt).toEpochMilli() }.getOrDefault(0L),
            )
        } + travelAssets.map { asset ->
            DashboardHistoryEvent(
                key = "travel:${asset.requestKey}",
                title = asset.title ?: "Путешествие",
                text = asset.scenario ?: asset.prompt,
                atEpochMillis = asset.completedAtEpochMillis,
            )
        }).sortedByDescending { it.atEpochMillis }
    }
    val latest = events.firstOrNull()?.atEpochMillis
    val viewedBefore = remember { lastViewedAtEpochMillis }
    val currentOnViewed by rememberUpdatedState(onViewed)
    LaunchedEffect(latest) { currentOnViewed(latest) }
    Column(
        Modifier.fillMaxSize().background(Color(0xFFEAF2FF)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        DashboardButton("Назад", onBack)
        BasicText("События", style = TextStyle(fontSize = 22.sp, color = Color(0xFF1B2333)))
        if (events.isEmpty()) BasicText("Пока ничего не случилось", style = TextStyle(color = Color(0xFF475569)))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(events, key = { it.key }) { event ->
                val isNew = viewedBefore == null || event.atEpochMillis > viewedBefore
                Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(12.dp)).padding(12.dp)) {
                    BasicText(
                        if (isNew) "${event.title} · новое" else event.title,
                        style = TextStyle(fontSize = 17.sp, color = Color(0xFF1B2333)),
                    )
                    BasicText(event.text, style = TextStyle(fontSize = 14.sp, color = Color(0xFF334155)))
                }
            }
        }
    }
}
