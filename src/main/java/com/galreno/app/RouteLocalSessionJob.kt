/*
 * Packages everything MainActivity.routeLocalSession needs into one invokable job and forwards it
 * unchanged on invoke. The session snapshot, auth header provider, pet lifecycle, activity and
 * repository are fixed at construction. The MutableState holders for the session, active pet,
 * startup destination, story, route, pending story and travel deep links and focused travel
 * request key are passed by reference. As a result, any value routeLocalSession assigns to them is
 * seen by every other holder of the same state, including Compose readers.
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
import kotlinx.coroutines.CoroutineScope

internal class RouteLocalSessionJob(
    private val session: Session?,
    private val inMemorySession: MutableState<Session?>,
    private val authHeaderProvider: InMemoryAuthHeaderProvider,
    private val petLifecycle: AccountPetLifecycle,
    private val activity: MainActivity,
    private val petRepository: PetLocalRepository,
    private val activePet: MutableState<PetDashboardState?>,
    private val activeStartup: MutableState<AccountStartupDestination?>,
    private val activeStory: MutableState<LocalScheduledStory?>,
    private val isExplicitDebugRoute: Boolean,
    private val route: MutableState<AppRoute?>,
    private val pendingStoryDeepLink: MutableState<String?>,
    private val pendingTravelDeepLink: MutableState<String?>,
    private val focusedTravelRequestKey: MutableState<String?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Every field is passed by name, so a new parameter on routeLocalSession needs a matching
        // constructor field here.
        MainActivity.routeLocalSession(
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
    }
}
