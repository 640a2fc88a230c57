package com.galreno.app.core.auth

import android.content.Context
import java.util.UUID

/**
 * One random id per install, kept in private preferences; null when the preferences cannot be
 * read or written.
 */
class AndroidInstallationIdProvider(context: Context) {
    private val appContext = context.applicationContext

    fun getOrCreate(): String? = runCatching {
        synchronized(lock) {
            val preferences = appContext.getSharedPreferences(Preferences, Context.MODE_PRIVATE)
            preferences.getString(KeyInstallationId, null)
                ?: UUID.randomUUID().toString().takeIf {
                    preferences.edit().putString(KeyInstallationId, it).commit()
                }
        }
    }.getOrNull()

    private companion object {
        const val Preferences = "galreno-installation"
        const val KeyInstallationId = "installation-id"
        val lock = Any()
    }
}
