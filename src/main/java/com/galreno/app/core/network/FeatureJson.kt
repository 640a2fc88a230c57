package com.galreno.app.core.network

import kotlinx.serialization.json.Json

/**
 * The wire format of feature calls: unknown keys are skipped and nulls left out.
 */
internal val featureJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}
