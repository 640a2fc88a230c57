/*
 * Debug action that drops the chosen fixture pet: it clears the stored fixture selection, deletes
 * that pet's local snapshot for the session's account when a pet id was given, then hands the
 * session, pet, startup, story, route and deep-link states to MainActivity.routeLocalSession so
 * the app re-routes.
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
import com.galreno.app.debugmenu.clearDebugFixtureSelection

internal suspend fun clearFixtureSnapshotAndRoute(
    activity: MainActivity,
    selectedPetId: String?,
    repository: PetLocalRepository,
    session: Session,
    inMemorySessionState: MutableState<Session?>,
    authHeaderProvider: InMemoryAuthHeaderProvider,
    petLifecycle: AccountPetLifecycle,
    petRepository: PetLocalRepository,
    activePetState: MutableState<PetDashboardState?>,
    accountStartupState: MutableState<AccountStartupDestination?>,
    scheduledStoryPlayerState: MutableState<LocalScheduledStory?>,
    isExplicitDebugRoute: Boolean,
    routeState: MutableState<AppRoute?>,
    pendingStoryDeepLinkRawState: MutableState<String?>,
    pendingTravelDeepLinkRawState: MutableState<String?>,
    focusedTravelRequestKeyState: MutableState<String?>) {
    val appContext = activity.applicationContext
    clearDebugFixtureSelection(appContext)
    // A null selectedPetId skips the deletion, but the selection is still cleared and the session
    // still re-routed.
    if (selectedPetId != null) {
        // Deletion goes through repository rather than petRepository, and routing is called only
        // after this call returns.
        repository.deletePetSnapshot(session.accountId, selectedPetId)
    }
    // The routing call receives the same MutableState holders the caller owns, not copies of their
    // current values.
    MainActivity.routeLocalSession(inMemorySession = inMemorySessionState, authHeaderProvider = authHeaderProvider, petLifecycle = petLifecycle, activity = activity, petRepository = petRepository, activePet = activePetState, activeStartup = accountStartupState, activeStory = scheduledStoryPlayerState, isExplicitDebugRoute = isExplicitDebugRoute, route = routeState, pendingStoryDeepLink = pendingStoryDeepLinkRawState, pendingTravelDeepLink = pendingTravelDeepLinkRawState, focusedTravelRequestKey = focusedTravelRequestKeyState, session = session)
}
