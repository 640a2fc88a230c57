/*
 * Exposes durableDashboardRequestKey as a private String-to-String function object.
 */
package com.galreno.app

import com.galreno.app.feature.dashboard.durableDashboardRequestKey

private object DurableDashboardRequestKey : (String) -> String {
    override fun invoke(baseKey: String): String = durableDashboardRequestKey(baseKey)
}
