package com.galreno.app

import android.app.Application
import androidx.work.Configuration

/**
 * Gives WorkManager its configuration on demand, so a process the system starts for the messaging
 * service, the debug receiver or a scheduled worker alone can enqueue and run work too (no provider
 * starts WorkManager in this build).
 */
class GalrenoApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
