package com.galreno.app.feature.dashboard

import java.util.UUID

/**
 * A fresh key for one dashboard command: the base, then a random UUID, e.g. "feed-3f2a…".
 */
fun durableDashboardRequestKey(baseKey: String): String = "$baseKey-${UUID.randomUUID()}"
