package com.galreno.app.debugmenu

import android.util.Log

private const val MaxDebugEvents = 50

private val debugEvents = ArrayDeque<DebugEvent>()

/**
 * Logs a debug event and keeps the latest 50 for the debug menu. Callable from any thread.
 */
fun recordDebugEvent(kind: String, title: String, description: String) {
    Log.i("GalrenoDebug", "$kind: $title — $description")
    synchronized(debugEvents) {
        debugEvents.addLast(DebugEvent(kind, title, description))
        while (debugEvents.size > MaxDebugEvents) debugEvents.removeFirst()
    }
}

/**
 * The kept events, newest last.
 */
fun recentDebugEvents(): List<DebugEvent> = synchronized(debugEvents) { debugEvents.toList() }
