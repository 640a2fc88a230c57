/*
 * Pairs a status code with the raw response body bytes; toString prints only the status.
 */
package com.galreno.app.core.network

internal data class FeatureHttpResponse(
    val statusCode: Int,
    val body: ByteArray,
) {
    override fun toString(): String {
        return "FeatureHttpResponse(statusCode=$statusCode,<redacted>)"
    }

    // The body array is compared by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeatureHttpResponse) return false
        return statusCode == other.statusCode &&
            body === other.body
    }

    override fun hashCode(): Int {
        // Example: status 200 with an empty body gives 31*200 + 1 = 6201, since an empty array's
        // content hash is 1.
        return 31 * statusCode + body.contentHashCode()
    }
}
