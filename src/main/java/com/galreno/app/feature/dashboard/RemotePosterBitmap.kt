/*
 * Fetches a poster through the static media cache and decodes it with a size bound. A successful
 * decode is stored in the cache under the poster URL.
 */
package com.galreno.app.feature.dashboard

import android.content.Context
import android.graphics.Bitmap
import com.galreno.app.core.network.StaticMediaCache
import com.galreno.app.core.network.StaticMediaUrlPolicy

fun loadRemotePosterBitmap(
    context: Context,
    posterUrl: String,
    urlPolicy: StaticMediaUrlPolicy,
): Bitmap? {
    // An exception from reading or decoding gives null, and so does a decode that returns null. In
    // both cases nothing is cached.
    return runCatching {
        // Reads at most 8 MiB of poster data.
        val posterBytes = StaticMediaCache.readBytes(context, posterUrl, urlPolicy, 8388608L)
        decodeBoundedStaticImage(posterBytes)
            ?.also { StaticMediaCache.putDecodedImage(posterUrl, it) }
    }.getOrNull()
}
