package com.galreno.app

import android.app.Application
import androidx.work.Configuration
import com.galreno.app.core.analytics.AndroidProductAnalytics

/**
 * Gives WorkManager its configuration on demand, so a process the system starts for the messaging
 * service, the debug receiver or a scheduled worker alone can enqueue and run work too (no provider
 * starts WorkManager in this build). Holds the process's one analytics session, which MainActivity
 * and its crash reporter share, so a recreated or relaunched activity keeps the session.
 */
class GalrenoApplication : Application(), Configuration.Provider {
    val analytics: AndroidProductAnalytics by lazy { AndroidProductAnalytics(this) }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
