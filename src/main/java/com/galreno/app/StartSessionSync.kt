/*
 * Resets the story, travel-video and last-viewed state. When a repository, session and active pet
 * all exist, it then launches three child coroutines in this scope, each collecting one of these
 * values for that session and pet. The collectors run independently and are cancelled along with
 * the scope.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.LocalTravelVideoAsset
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.startSessionSync(
    petRepository: PetLocalRepository?,
    inMemorySession: MutableState<Session?>,
    activePet: MutableState<PetDashboardState?>,
    scheduledStories: MutableState<List<LocalScheduledStory>>,
    travelVideoAssets: MutableState<List<LocalTravelVideoAsset>>,
    eventHistoryLastViewed: MutableState<Long?>,
) {
    val session = inMemorySession.value
    val pet = activePet.value
    // If any input is missing, all three values stay cleared and no collectors start.
    if (petRepository == null || session == null || pet == null) {
        scheduledStories.value = emptyList()
        travelVideoAssets.value = emptyList()
        eventHistoryLastViewed.value = null
        return
    }
    // Clearing first keeps the previous pet's values from showing before the new collectors emit.
    scheduledStories.value = emptyList()
    travelVideoAssets.value = emptyList()
    eventHistoryLastViewed.value = null
    // Session and pet are the values read above, so the collectors do not follow later changes to
    // either.
    launch {
        collectScheduledStories(
            petRepository = petRepository,
            session = session,
            pet = pet,
            scheduledStories = scheduledStories,
        )
    }
    launch {
        collectTravelVideoAssets(
            petRepository = petRepository,
            session = session,
            pet = pet,
            travelVideoAssets = travelVideoAssets,
        )
    }
    launch {
        collectEventHistoryLastViewed(
            petRepository = petRepository,
            session = session,
            pet = pet,
            eventHistoryLastViewed = eventHistoryLastViewed,
        )
    }
}
