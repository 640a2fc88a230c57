/*
 * Forwards the given key set to the static media cache for eviction.
 */
package com.galreno.app

import com.galreno.app.core.network.StaticMediaCache

internal fun evictStaticMedia(cache: StaticMediaCache, keys: Set<String>) {
    cache.evict(keys)
}
