/*
 * A suspending single-method transport that sends a request with an access token and returns a
 * response or null.
 */
package com.galreno.app.core.network

import com.galreno.app.core.model.SensitiveToken

internal fun interface FeatureHttpTransport {
    suspend fun execute(
        request: FeatureHttpRequest,
        accessToken: SensitiveToken,
    ): FeatureHttpResponse?
}
