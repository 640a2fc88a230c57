/*
 * Reloads the dashboard after recovery without any notification by re-routing the local session
 * and then incrementing the dashboard recovery revision. It follows the same sequence as the
 * changed-recovery path minus the dispatch, so nothing here reads activePet or requires a pet to
 * be set.
 */
package com.galreno.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.galreno.app.MainActivity.Companion.routeLocalSession
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.database.AccountStartupDestination
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

/**
 * The nullable petLifecycle and petRepository are passed straight through; this function does not
 * check them itself.
 */
internal suspend fun dashboardRecoveryReload(
    session: Session,
    inMemorySession: MutableState<Session?>,
    authHeaderProvider: InMemoryAuthHeaderProvider,
    petLifecycle: AccountPetLifecycle?,
    activity: MainActivity,
    petRepository: PetLocalRepository?,
    activePet: MutableState<PetDashboardState?>,
    activeStartup: MutableState<AccountStartupDestination?>,
    activeStory: MutableState<LocalScheduledStory?>,
    isExplicitDebugRoute: Boolean,
    dashboardRecoveryRevision: MutableIntState,
    route: MutableState<AppRoute?>,
    pendingStoryDeepLink: MutableState<String?>,
    pendingTravelDeepLink: MutableState<String?>,
    focusedTravelRequestKey: MutableState<String?>,
) {
    // routeLocalSession is awaited before the revision bump, so observers see the new revision
    // only after routing returns. If routing throws, the revision stays unchanged.
    routeLocalSession(
        session = session,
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
    )
    // Bump the revision so the dashboard reloads its recovered state.
    dashboardRecoveryRevision.intValue = dashboardRecoveryRevision.intValue + 1
}
