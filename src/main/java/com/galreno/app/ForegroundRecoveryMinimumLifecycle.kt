package com.galreno.app

import androidx.lifecycle.Lifecycle

/**
 * The foreground watchers run while the activity is at least started and stop when it is stopped.
 */
internal val foregroundRecoveryMinimumLifecycle: Lifecycle.State = Lifecycle.State.STARTED
