package com.galreno.app.core.background

import androidx.work.ExistingWorkPolicy

// Scheduling settings for CreateSyncWorker.
const val CreateSyncBackoffSeconds: Long = 10L

/**
 * Work enqueued under this name is deduplicated by CreateSyncExistingPolicy.
 */
const val CreateSyncUniqueWorkName: String = "galreno-create-sync"

// KEEP (not REPLACE): a new trigger while a sync is already pending leaves the pending one in place.
val CreateSyncExistingPolicy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP
