/*
 * Pairs a failure kind with an optional code; toString prints "none" when the code is null and
 * leaves out all other details.
 */
package com.galreno.app.core.network

data class FeatureFailure(
    val kind: FeatureFailureKind,
    val code: String? = null,
) {
    override fun toString(): String {
        return "FeatureFailure(kind=$kind,code=${code ?: "none"},<redacted>)"
    }
}
