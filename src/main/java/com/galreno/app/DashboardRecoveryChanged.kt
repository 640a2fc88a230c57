/*
 * Handles a dashboard outcome recovery that changed data by re-routing the local session, bumping
 * the dashboard recovery revision, and then dispatching a completion notification for the account
 * and the active pet. The steps run in that order. The pet id is read from activePet only after
 * routeLocalSession has been handed that same state, so the dispatch uses whatever value routing
 * left behind.
 */
package com.galreno.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.galreno.app.MainActivity.Companion.routeLocalSession
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.background.CompletionNotificationDispatcher
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.database.AccountStartupDestination
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session
import com.galreno.app.feature.dashboard.DashboardOutcomeRecoveryResult

internal suspend fun dashboardRecoveryChanged(
    changed: DashboardOutcomeRecoveryResult.Changed,
    session: Session,
    dispatcher: CompletionNotificationDispatcher,
    activePet: MutableState<PetDashboardState?>,
    inMemorySession: MutableState<Session?>,
    authHeaderProvider: InMemoryAuthHeaderProvider,
    petLifecycle: AccountPetLifecycle?,
    activity: MainActivity,
    petRepository: PetLocalRepository?,
    activeStartup: MutableState<AccountStartupDestination?>,
    activeStory: MutableState<LocalScheduledStory?>,
    isExplicitDebugRoute: Boolean,
    dashboardRecoveryRevision: MutableIntState,
    route: MutableState<AppRoute?>,
    pendingStoryDeepLink: MutableState<String?>,
    pendingTravelDeepLink: MutableState<String?>,
    focusedTravelRequestKey: MutableState<String?>,
) {
    // Routing is awaited first. It receives the shared Compose states as mutable holders rather
    // than values, including the pending deep links and the focused travel key.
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
    // requireNotNull throws IllegalArgumentException if no active pet is set at this point, so no
    // notification is dispatched without a pet id. The revision has already been incremented by
    // then.
    dispatcher.dispatch(
        ownerId = session.accountId,
        petId = requireNotNull(activePet.value).petId,
    )
}
