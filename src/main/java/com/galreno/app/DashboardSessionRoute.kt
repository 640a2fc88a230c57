/*
 * Passes a session and the app's routing state straight through to the companion routeLocalSession
 * of MainActivity, with no logic of its own. Each argument goes through by name with the same
 * value, so behaviour, ordering and suspension all come from that callee.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState

import com.galreno.app.MainActivity.Companion.routeLocalSession
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.database.AccountStartupDestination
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

internal suspend fun dashboardSessionRoute(
    inMemorySession: MutableState<Session?>,
    authHeaderProvider: InMemoryAuthHeaderProvider,
    petLifecycle: AccountPetLifecycle,
    activity: MainActivity,
    petRepository: PetLocalRepository,
    activePet: MutableState<PetDashboardState?>,
    activeStartup: MutableState<AccountStartupDestination?>,
    activeStory: MutableState<LocalScheduledStory?>,
    isExplicitDebugRoute: Boolean,
    route: MutableState<AppRoute?>,
    pendingStoryDeepLink: MutableState<String?>,
    pendingTravelDeepLink: MutableState<String?>,
    focusedTravelRequestKey: MutableState<String?>,
    session: Session,
) {
    // The MutableState holders are handed over as the same objects, so any value routeLocalSession
    // writes into route, activePet, activeStartup, activeStory or the pending deep-link states is
    // seen by everything else holding them. session travels as a separate value beside
    // inMemorySession rather than being read from it.
    routeLocalSession(
        inMemorySession = inMemorySession,
        authHeaderProvider = authHeaderProvider,
        petLifecycle = petLifecycle,
        activity = activity,
        petRepository = petRepository,
        activePet = activePet,
        activeStartup = activeStartup,
        activeStory = activeStory,
        isExplicitDebugRoute = isExplicitDebugRoute,
        route = route,
        pendingStoryDeepLink = pendingStoryDeepLink,
        pendingTravelDeepLink = pendingTravelDeepLink,
        focusedTravelRequestKey = focusedTravelRequestKey,
        session = session,
    )
}
