/*
 * Handles a launch or new intent by copying the story and travel deep-link extras into pending
 * state. It then routes the in-memory session through routeLocalSession, which receives all of the
 * shared navigation, pet and story state.
 */
package com.galreno.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.galreno.app.MainActivity.Companion.routeLocalSession
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.database.AccountStartupDestination
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

internal suspend fun routeSessionOnLaunch(
    activity: MainActivity,
    inMemorySession: MutableState<Session?>,
    latestIntentRevision: State<Int>,
    pendingStoryDeepLink: MutableState<String?>,
    pendingTravelDeepLink: MutableState<String?>,
    authHeaderProvider: InMemoryAuthHeaderProvider,
    petLifecycle: AccountPetLifecycle,
    petRepository: PetLocalRepository?,
    activePet: MutableState<PetDashboardState?>,
    activeStartup: MutableState<AccountStartupDestination?>,
    activeStory: MutableState<LocalScheduledStory?>,
    isExplicitDebugRoute: Boolean,
    route: MutableState<AppRoute?>,
    focusedTravelRequestKey: MutableState<String?>,
) {
    // A revision of 0 skips everything, including reading the intent extras.
    if (latestIntentRevision.value == 0) return
    // Both extras are read before the session check, so pending links are recorded even when no
    // session is present. A missing extra sets the value to null, clearing any earlier link.
    pendingStoryDeepLink.value = activity.intent.getStringExtra("galreno.storyId")
    pendingTravelDeepLink.value = activity.intent.getStringExtra("galreno.travelRequestKey")
    // Without a session, routing is skipped and route keeps its current value.
    val accountSession = inMemorySession.value ?: return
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
        session = accountSession,
    )
}
