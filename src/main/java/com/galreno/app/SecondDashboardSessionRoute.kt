/*
 * Forwards a session and the app's routing state unchanged to the companion routeLocalSession of
 * MainActivity, using the same parameter list and call as dashboardSessionRoute. It suspends only
 * as long as that callee does and returns nothing of its own.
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

internal suspend fun secondDashboardSessionRoute(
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
    // Arguments go by name, so reordering the parameters above cannot swap values of the same
    // type, such as the three MutableState<String?> deep-link and focus holders.
    // isExplicitDebugRoute is a plain Boolean, so its value stays fixed for this call.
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
