/*
 * Builds the launch-time session bootstrapper and runs it when an activity is created, turning its
 * outcome into app state. The factory wraps one SessionRepository with a refresh exchange and a
 * guest exchange, both aimed at the backend URL from the build config. bootstrapSessionOnCreate
 * calls bootstrap once. A ready session goes to routeLocalSession together with every Compose
 * state holder it updates. Otherwise the in-memory session and auth header are cleared and the
 * connection-error route is shown.
 */
package com.galreno.app

import android.content.Context
import androidx.compose.runtime.MutableState

import com.galreno.app.MainActivity.Companion.routeLocalSession
import com.galreno.app.core.auth.AndroidInstallationIdProvider
import com.galreno.app.core.auth.HttpGuestSessionExchange
import com.galreno.app.core.auth.HttpSessionRefreshExchange
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.auth.LocalSessionBootstrapCoordinator
import com.galreno.app.core.auth.LocalSessionBootstrapOutcome
import com.galreno.app.core.auth.SessionBootstrapCoordinator
import com.galreno.app.core.auth.SessionRepository
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.database.AccountStartupDestination
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session

/**
 * The launch's session, for MainActivity and GalrenoWebViewActivity alike. Both HTTP exchanges
 * accept insecure localhost only in debug builds; the guest exchange uses the installation id.
 */
internal fun localSessionBootstrapCoordinator(context: Context, sessionRepository: SessionRepository) = LocalSessionBootstrapCoordinator(
    coordinator = SessionBootstrapCoordinator(
        repository = sessionRepository,
        refresher = HttpSessionRefreshExchange(
            baseUrl = BuildConfig.BACKEND_BASE_URL,
            allowInsecureLocalhost = BuildConfig.DEBUG,
        ),
    ),
    repository = sessionRepository,
    installationIds = AndroidInstallationIdProvider(context),
    guestExchange = HttpGuestSessionExchange(
        baseUrl = BuildConfig.BACKEND_BASE_URL,
        allowInsecureLocalhost = BuildConfig.DEBUG,
    ),
)

/**
 * Returns nothing; callers see the outcome only through the MutableState arguments, which are
 * written here or inside routeLocalSession.
 */
internal suspend fun bootstrapSessionOnCreate(
    sessionRepository: SessionRepository,
    activity: MainActivity,
    inMemorySession: MutableState<Session?>,
    authHeaderProvider: InMemoryAuthHeaderProvider,
    route: MutableState<AppRoute?>,
    petLifecycle: AccountPetLifecycle?,
    petRepository: PetLocalRepository?,
    activePet: MutableState<PetDashboardState?>,
    activeStartup: MutableState<AccountStartupDestination?>,
    activeStory: MutableState<LocalScheduledStory?>,
    isExplicitDebugRoute: Boolean,
    pendingStoryDeepLink: MutableState<String?>,
    pendingTravelDeepLink: MutableState<String?>,
    focusedTravelRequestKey: MutableState<String?>,
) {
    // A route already set means startup routing has happened, so returning here stops a second
    // call from repeating the bootstrap or overwriting that route.
    if (route.value != null) return
    // A new coordinator is built on each call from the application context, so nothing from an
    // earlier attempt is reused.
    val outcome = localSessionBootstrapCoordinator(activity.applicationContext, sessionRepository).bootstrap()
    when (outcome) {
        is LocalSessionBootstrapOutcome.Ready -> routeLocalSession(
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
            session = outcome.session,
        )
        // Clearing both the session state and the header provider leaves no stale session behind
        // while the connection-error route is shown.
        LocalSessionBootstrapOutcome.Unavailable -> {
            inMemorySession.value = null
            authHeaderProvider.clear()
            route.value = AppRoute.ConnectionError
        }
    }
}
