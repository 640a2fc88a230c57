/*
 * Removes the locally stored pending chat for this request key under the session's account.
 */
package com.galreno.app

import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.Session

internal suspend fun deletePendingChat(
    repository: PetLocalRepository,
    session: Session,
    requestKey: String,
) {
    repository.deletePendingChat(session.accountId, requestKey)
}
