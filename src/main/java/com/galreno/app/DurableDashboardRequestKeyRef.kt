/*
 * Exposes durableDashboardRequestKey as a singleton String-to-String function object through
 * delegation.
 */
package com.galreno.app

import com.galreno.app.feature.dashboard.durableDashboardRequestKey

object DurableDashboardRequestKeyRef : (String) -> String by ::durableDashboardRequestKey
