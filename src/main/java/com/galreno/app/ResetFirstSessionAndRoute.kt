/*
 * Resets one pet's first-session state and then re-enters the normal session routing. The active
 * startup destination decides whether the repository disables or restarts the first session.
 * routeLocalSession then runs with the same session to refresh pet, startup and route state. Last,
 * a recovery counter is bumped.
 */
package com.galreno.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.galreno.app.MainActivity.Companion.routeLocalSession
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.database.AccountStartupDestination
import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.database.disableFirstSession
import com.galreno.app.core.database.restartFirstSession
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

internal suspend fun resetFirstSessionAndRoute(
    activeStartup: MutableState<AccountStartupDestination?>,
    repository: PetLocalRepository,
    session: Session,
    pet: PetDashboardState,
    inMemorySession: MutableState<Session?>,
    authHeaderProvider: InMemoryAuthHeaderProvider,
    petLifecycle: AccountPetLifecycle?,
    activity: MainActivity,
    petRepository: PetLocalRepository?,
    activePet: MutableState<PetDashboardState?>,
    activeStory: MutableState<LocalScheduledStory?>,
    isExplicitDebugRoute: Boolean,
    dashboardRecoveryRevision: MutableIntState,
    route: MutableState<AppRoute?>,
    pendingStoryDeepLink: MutableState<String?>,
    pendingTravelDeepLink: MutableState<String?>,
    focusedTravelRequestKey: MutableState<String?>,
) {
    // A first session still in progress gets disabled; otherwise it is restarted.
    val firstSessionInProgress =
        (activeStartup.value as? AccountStartupDestination.Dashboard)
            ?.firstSession
            ?.stage
            .let { it != null && it != FirstSessionStage.Completed }

    when {
        // The first session counts as in progress only for a Dashboard destination with a non-null
        // stage other than Completed. Any other destination, or a null stage, takes the restart
        // branch; for example a Completed stage leads to a restart stamped with the current time.
        firstSessionInProgress -> repository.disableFirstSession(
            ownerId = session.accountId,
            petId = pet.petId,
        )
        else -> repository.restartFirstSession(
            ownerId = session.accountId,
            petId = pet.petId,
            nowEpochMillis = System.currentTimeMillis(),
        )
    }
    // This is called only after the suspending repository call returns, so routing starts once the
    // first-session change has been applied.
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
    // The counter is incremented after routing, so anything keyed on it sees a new value on every
    // reset, even when the route itself does not change.
    dashboardRecoveryRevision.intValue = dashboardRecoveryRevision.intValue + 1
}
