package com.galreno.app.core.privacy

import android.content.Context
import com.galreno.app.core.analytics.AnalyticsStore
import com.galreno.app.core.auth.SessionMutationResult
import com.galreno.app.core.auth.androidSessionRepository
import com.galreno.app.core.database.GalrenoDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Clears what the app keeps on this device: every table of the local database, the stored session,
 * queued analytics, the push, crash and debug preferences, and the downloaded media. True only when
 * every step succeeded.
 */
class DeviceLocalPrivacyDataDeletion(context: Context) : LocalPrivacyDataDeletion {
    private val context = context.applicationContext

    override suspend fun delete(): Boolean = withContext(Dispatchers.IO) {
        val database = GalrenoDatabase.build(context)
        val databaseCleared = try {
            database.clearAllTables()
            true
        } finally {
            database.close()
        }
        val sessionCleared = androidSessionRepository(context).clear() == SessionMutationResult.Success
        val analyticsCleared = AnalyticsStore(context).use { it.clear() }
        val preferencesCleared = Preferences.all { name ->
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit()
        }
        val mediaCleared = MediaDirectories.all { name ->
            File(context.cacheDir, name).deleteRecursively()
        }
        databaseCleared && sessionCleared && analyticsCleared && preferencesCleared && mediaCleared
    }

    private companion object {
        val Preferences = listOf("galreno-push-token", "galreno_crash_marker", "galreno_debug_push_carousel", "galreno_debug_pet")
        val MediaDirectories = listOf("static-media", "verified-web-media")
    }
}
