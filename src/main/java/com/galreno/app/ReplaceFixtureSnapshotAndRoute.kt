/*
 * Debug action that swaps in a fixture pet: it stores the fixture selection together with the
 * currently active pet id, replaces the account's pet snapshot with the selected pet stamped with
 * the current time, then re-routes the session through MainActivity.routeLocalSession with the
 * caller's state holders.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.database.AccountStartupDestination
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.OwnedPetSnapshot
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session
import com.galreno.app.debugmenu.setDebugFixtureSelection

internal suspend fun replaceFixtureSnapshotAndRoute(
    activity: MainActivity,
    selectedPet: PetDashboardState,
    activePetState: MutableState<PetDashboardState?>,
    repository: PetLocalRepository,
    session: Session,
    inMemorySessionState: MutableState<Session?>,
    authHeaderProvider: InMemoryAuthHeaderProvider,
    petLifecycle: AccountPetLifecycle,
    petRepository: PetLocalRepository,
    accountStartupState: MutableState<AccountStartupDestination?>,
    scheduledStoryPlayerState: MutableState<LocalScheduledStory?>,
    isExplicitDebugRoute: Boolean,
    routeState: MutableState<AppRoute?>,
    pendingStoryDeepLinkRawState: MutableState<String?>,
    pendingTravelDeepLinkRawState: MutableState<String?>,
    focusedTravelRequestKeyState: MutableState<String?>) {
    val appContext = activity.applicationContext
    // activePetState is read here, before routing, so the id recorded beside the fixture is the
    // pet that was active before the swap; it is null when no pet is active.
    setDebugFixtureSelection(appContext, selectedPet.petId, activePetState.value?.petId)
    // The snapshot is built from session.accountId, the full selected pet state and
    // System.currentTimeMillis() in epoch milliseconds, and it goes through repository rather than
    // petRepository.
    repository.replacePetSnapshot(OwnedPetSnapshot(session.accountId, selectedPet, System.currentTimeMillis()))
    MainActivity.routeLocalSession(inMemorySession = inMemorySessionState, authHeaderProvider = authHeaderProvider, petLifecycle = petLifecycle, activity = activity, petRepository = petRepository, activePet = activePetState, activeStartup = accountStartupState, activeStory = scheduledStoryPlayerState, isExplicitDebugRoute = isExplicitDebugRoute, route = routeState, pendingStoryDeepLink = pendingStoryDeepLinkRawState, pendingTravelDeepLink = pendingTravelDeepLinkRawState, focusedTravelRequestKey = focusedTravelRequestKeyState, session = session)
}
