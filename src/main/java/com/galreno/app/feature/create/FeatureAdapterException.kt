package com.galreno.app.feature.create

import com.galreno.app.core.network.FeatureFailure

/**
 * Carries a backend or storage failure out of an adapter; the message is the redacted failure.
 */
class FeatureAdapterException(
    val failure: FeatureFailure,
) : Exception(failure.toString())
