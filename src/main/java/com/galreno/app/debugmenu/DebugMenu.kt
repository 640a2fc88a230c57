/*
 * Builds a full-screen, scrollable Compose debug panel. It reads the fixture-pet and dead-pet ids
 * from the debug preferences, lists buttons wired to the caller's callbacks, and prints the kept
 * debug events. The menu holds no state of its own: every action comes from the caller, and the
 * stored ids and events are read again each time it recomposes.
 */
package com.galreno.app.debugmenu

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The debug build's tools for the active pet: the stored debug choices, the actions and the latest
 * debug events, newest first. Running an action closes the menu.
 */
@Composable
fun DebugMenu(
    onPushCarousel: () -> Unit,
    onPushCarouselControls: () -> Unit,
    onChooseFixturePet: () -> Unit,
    onClearFixturePet: () -> Unit,
    onMarkDead: () -> Unit,
    onReset: () -> Unit,
    onRevive: () -> Unit,
    onClose: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF202124))
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val context = LocalContext.current
        // Each status line shows only while its preference holds a non-null id; with no id,
        // nothing is drawn for it.
        debugFixturePetId(context)?.let { DebugMenuText("Выбран тестовый питомец: $it") }
        debugDeadPetId(context)?.let { DebugMenuText("Отмечен мёртвым: $it") }
        listOf(
            "Запустить push-карусель" to onPushCarousel,
            "Push-карусель: запуск и остановка" to onPushCarouselControls,
            "Выбрать тестового питомца" to onChooseFixturePet,
            "Вернуть своего питомца" to onClearFixturePet,
            "Питомец умер" to onMarkDead,
            "Сбросить питомца" to onReset,
            "Оживить питомца" to onRevive,
        ).forEach { (label, action) ->
            DebugMenuButton(label) {
                // The action runs before onClose, so an action that throws leaves the menu open.
                action()
                onClose()
            }
        }
        // Close is kept out of the list so that it only closes, with no action run first.
        DebugMenuButton("Закрыть", onClose)
        // recentDebugEvents returns a copy with the newest last, so reversing it puts the newest
        // first. New events show only on the next recomposition.
        recentDebugEvents().asReversed().forEach { event ->
            DebugMenuText("${event.kind}: ${event.title} — ${event.text}")
        }
    }
}

@Composable
private fun DebugMenuText(text: String) {
    BasicText(text, style = TextStyle(color = Color(0xFFBDC1C6), fontSize = 12.sp))
}

@Composable
private fun DebugMenuButton(label: String, onClick: () -> Unit) {
    // Clickable comes before padding, so the whole padded, full-width bar takes the tap, not just
    // the text.
    BasicText(
        label,
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF3C4043))
            .clickable(onClick = onClick)
            .padding(12.dp),
        style = TextStyle(color = Color.White, fontSize = 16.sp),
    )
}
