package com.galreno.app

import android.app.Application
import androidx.work.Configuration
import com.galreno.app.core.analytics.AndroidProductAnalytics
import com.galreno.app.core.database.GalrenoDatabase

/**
 * Gives WorkManager its configuration on demand, so a process the system starts for the messaging
 * service, the debug receiver or a scheduled worker alone can enqueue and run work too (no provider
 * starts WorkManager in this build). Holds the process's one analytics session, which MainActivity
 * and its crash reporter share, so a recreated or relaunched activity keeps the session, and the one
 * database both activities use: it stays open with the process, so no leaving activity closes it
 * under a query or transaction its work still runs.
 */
class GalrenoApplication : Application(), Configuration.Provider {
    val analytics: AndroidProductAnalytics by lazy { AndroidProductAnalytics(this) }
    val database: GalrenoDatabase by lazy { GalrenoDatabase.build(this) }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
