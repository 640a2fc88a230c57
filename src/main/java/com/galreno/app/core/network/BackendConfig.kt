/*
 * Exposes the backend base URL, taken from a field of the generated BuildConfig.
 */
package com.galreno.app.core.network

import com.galreno.app.BuildConfig

object BackendConfig {
    val baseUrl: String = BuildConfig.BACKEND_BASE_URL
}
