/*
 * Debug action that resets the current pet to a drained state and re-routes: the copy is saved
 * through lifecycle, and only when that save succeeds does it become the active pet and is the
 * session routed again via MainActivity.routeLocalSession.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.database.AccountStartupDestination
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

internal suspend fun resetPetAndRoute(
    currentPet: PetDashboardState,
    lifecycle: AccountPetLifecycle,
    session: Session,
    activePetState: MutableState<PetDashboardState?>,
    inMemorySessionState: MutableState<Session?>,
    authHeaderProvider: InMemoryAuthHeaderProvider,
    petLifecycle: AccountPetLifecycle,
    activity: MainActivity,
    petRepository: PetLocalRepository,
    accountStartupState: MutableState<AccountStartupDestination?>,
    scheduledStoryPlayerState: MutableState<LocalScheduledStory?>,
    isExplicitDebugRoute: Boolean,
    routeState: MutableState<AppRoute?>,
    pendingStoryDeepLinkRawState: MutableState<String?>,
    pendingTravelDeepLinkRawState: MutableState<String?>,
    focusedTravelRequestKeyState: MutableState<String?>) {
    // Sad mood with the three core stats drained to zero.
    val newPet = currentPet.copy(mood = "sad", hunger = 0, happiness = 0, energy = 0)
    // Saving uses lifecycle, while the separate petLifecycle parameter is only passed on to
    // routing.
    val saved = lifecycle.save(session.accountId, newPet)
    // On a false save nothing is published and no routing happens, so activePetState and
    // routeState keep their previous values.
    if (saved) {
        // The active pet is set before routing, so routeLocalSession receives activePetState
        // already holding the reset pet.
        activePetState.value = newPet
        MainActivity.routeLocalSession(inMemorySession = inMemorySessionState, authHeaderProvider = authHeaderProvider, petLifecycle = petLifecycle, activity = activity, petRepository = petRepository, activePet = activePetState, activeStartup = accountStartupState, activeStory = scheduledStoryPlayerState, isExplicitDebugRoute = isExplicitDebugRoute, route = routeState, pendingStoryDeepLink = pendingStoryDeepLinkRawState, pendingTravelDeepLink = pendingTravelDeepLinkRawState, focusedTravelRequestKey = focusedTravelRequestKeyState, session = session)
    }
}
