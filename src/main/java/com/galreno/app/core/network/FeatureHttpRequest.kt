/*
 * Describes an HTTP call by method, path and byte body, which defaults to an empty array; toString
 * prints only method and path.
 */
package com.galreno.app.core.network

internal data class FeatureHttpRequest(
    val method: String,
    val path: String,
    val body: ByteArray = ByteArray(0),
) {
    override fun toString(): String {
        return "FeatureHttpRequest(method=$method,path=$path,<redacted>)"
    }

    // The body array is compared by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeatureHttpRequest) return false
        return method == other.method &&
            path == other.path &&
            body === other.body
    }

    override fun hashCode(): Int {
        var hash = method.hashCode()
        hash = 31 * hash + path.hashCode()
        // The hash uses body content, so two requests that equals accepts, sharing one array,
        // always hash alike.
        return 31 * hash + body.contentHashCode()
    }
}
