/*
 * Suspending contract to load, save and clear the stored session, each returning a result type.
 */
package com.galreno.app.core.auth

import com.galreno.app.core.model.Session

interface SessionRepository {
    suspend fun load(): SessionLoadResult
    suspend fun save(session: Session): SessionMutationResult
    suspend fun clear(): SessionMutationResult
}
