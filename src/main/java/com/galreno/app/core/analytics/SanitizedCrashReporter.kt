/*
 * Reports an uncaught crash through analytics on the launch after it happens. A marker is written
 * while the process dies and is read at the next install. install first reports any marker left by
 * an earlier crash. It then wraps the existing default handler, so a new crash writes the marker
 * before control passes on. close puts the wrapped handler back.
 */
package com.galreno.app.core.analytics

import android.content.Context
import android.os.Process
import kotlin.system.exitProcess

class SanitizedCrashReporter(
    context: Context,
    private val analytics: ProductAnalytics,
) {
    private val preferences = context.applicationContext
        .getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    fun install() {
        // Skips a repeat install while a previous handler is held.
        if (previousHandler != null) return
        if (preferences.getBoolean(CrashPendingKey, false)) {
            // Removing the marker before recording keeps a later install from reporting the same
            // crash twice; only a fixed error code is sent, never details of the throwable.
            preferences.edit().remove(CrashPendingKey).commit()
            analytics.record("app_crash", mapOf("error_code" to "uncaught_exception"))
        }
        val delegate = Thread.getDefaultUncaughtExceptionHandler()
        previousHandler = delegate
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            // Marks the crash so it is reported on the next launch.
            preferences.edit().putBoolean(CrashPendingKey, true).commit()
            if (delegate == null) {
                Process.killProcess(Process.myPid())
                exitProcess(10)
            } else {
                delegate.uncaughtException(thread, throwable)
            }
        }
    }

    fun close() {
        val handler = previousHandler ?: return
        Thread.setDefaultUncaughtExceptionHandler(handler)
        previousHandler = null
    }

    private companion object {
        const val PreferencesName = "galreno_crash_marker"
        const val CrashPendingKey = "pending"
    }
}
