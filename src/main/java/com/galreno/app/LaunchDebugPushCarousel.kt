/*
 * Starts the debug push carousel for the session's account and the given pet, handing over the
 * local repository.
 */
package com.galreno.app

import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session
import com.galreno.app.debugmenu.startDebugPushCarousel

internal suspend fun MainActivity.launchDebugPushCarousel(
    activity: MainActivity,
    session: Session,
    pet: PetDashboardState,
    repository: PetLocalRepository,
) {
    // The application context is passed instead of the activity, so whatever the carousel keeps
    // does not hold on to the activity.
    startDebugPushCarousel(
        context = activity.applicationContext,
        ownerId = session.accountId,
        petId = pet.petId,
        repository = repository,
    )
}
