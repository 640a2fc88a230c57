package com.galreno.app.core.privacy

import android.content.Context
import com.galreno.app.core.background.authenticatedBackground
import com.galreno.app.core.network.AuthenticatedFeatureResult
import com.galreno.app.core.network.FeatureHttpRequest

/**
 * Asks the backend to delete the account's data with the stored session. Only a 2xx counts as
 * deleted; no session, no connection or any other status reports false.
 */
class BackendPrivacyDataDeletion(context: Context) : RemotePrivacyDataDeletion {
    private val context = context.applicationContext

    override suspend fun delete(): Boolean {
        val background = authenticatedBackground(context) ?: return false
        val result = background.client.execute(FeatureHttpRequest("DELETE", "/api/android/privacy/data"))
        return result is AuthenticatedFeatureResult.Response && result.response.statusCode in 200..299
    }
}
