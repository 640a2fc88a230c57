/*
 * Hosts the app's single Compose tree and the state that drives it: the activity keeps one
 * MutableState holder per value that screens and routing helpers share (session, pet, startup
 * destination, story, route, deep links, revision counters) and passes those same holders to every
 * helper, which changes the screen by writing them. onCreate builds the services and repositories
 * into lateinit fields before setContent, because the composables read those fields. Two keyed
 * effects then route the session, one per intent revision and one per bootstrap attempt, and the
 * value of the route holder picks the screen. In the companion, routeLocalSession turns a session
 * into a startup destination and writes the holders, and the notification helpers file completion
 * notifications and then send them.
 */
package com.galreno.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.Configuration
import androidx.work.WorkManager
import com.galreno.app.core.analytics.AndroidProductAnalytics
import com.galreno.app.core.analytics.SanitizedCrashReporter
import com.galreno.app.core.auth.AndroidInstallationIdProvider
import com.galreno.app.core.auth.HttpSessionRefreshExchange
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.auth.SessionRepository
import com.galreno.app.core.auth.androidSessionRepository
import com.galreno.app.core.background.AndroidLocalNotificationEmitter
import com.galreno.app.core.background.CompletionNotificationDispatcher
import com.galreno.app.core.background.ProductionSyncScheduler
import com.galreno.app.core.background.notificationsAllowed
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.database.AccountStartupDestination
import com.galreno.app.core.database.LocalCompletionNotification
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.LocalTravelVideoAsset
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session
import com.galreno.app.core.network.AndroidFeatureApi
import com.galreno.app.core.network.AuthenticatedFeatureClient
import com.galreno.app.core.network.StaticMediaCache
import com.galreno.app.core.network.UrlConnectionFeatureHttpTransport
import com.galreno.app.core.push.PushTokenRegistrationScheduler
import com.galreno.app.debug.debugTestPetFixture
import com.galreno.app.debugmenu.DebugMenu
import com.galreno.app.debugmenu.carouselPreferences
import com.galreno.app.debugmenu.showDebugPushCarouselControls
import com.galreno.app.debugmenu.debugFixturePetId
import com.galreno.app.feature.create.CreateBackgroundMediaCoordinator
import com.galreno.app.feature.create.CreatePetRoute
import com.galreno.app.feature.dashboard.DashboardOutcomeRecoveryResult
import com.galreno.app.feature.dashboard.DashboardRoute
import com.galreno.app.feature.dashboard.EventsScreen
import com.galreno.app.feature.dashboard.ForegroundPendingRecoveryCoordinator
import com.galreno.app.feature.travel.ScheduledStoryCoordinator
import com.galreno.app.feature.travel.StoryRoute
import com.galreno.app.feature.travel.TravelRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The launcher. Owns one holder per state the root pieces pass around, starts the app-wide
 * services, bootstraps and routes the session, and shows one screen per AppRoute.
 */
class MainActivity : ComponentActivity() {
    /**
     * Null until a session is routed. routeLocalSession sets it, and clears it together with the
     * auth header when no session arrives. The sync and active-pet effects use it as a key, so a
     * new Session object restarts them.
     */
    private val inMemorySession = mutableStateOf<Session?>(null)
    /**
     * One provider is shared by the authenticated HTTP client and routeLocalSession: routing
     * writes each session into it, and the client clears it through onSessionExpired.
     */
    private val authHeaderProvider = InMemoryAuthHeaderProvider()
    /**
     * Null shows the loading text, and retry sets it back to null. With an explicit debug route,
     * routeLocalSession writes it only while it is still null, so a route chosen in debug is kept.
     */
    private val route = mutableStateOf<AppRoute?>(null)
    /**
     * Null while the account has no pet, for example on the Create destination. Dashboard, Travel
     * and the active-pet jobs run only while both this and the session are set.
     */
    private val activePet = mutableStateOf<PetDashboardState?>(null)
    /**
     * Its Dashboard case carries the first session that Dashboard and Travel read. Its Create case
     * carries the pending create that the Create route resumes.
     */
    private val activeStartup = mutableStateOf<AccountStartupDestination?>(null)
    /**
     * Set only when a pending story link matches a stored story. The Story route shows nothing
     * while it is null, and its back action clears it.
     */
    private val activeStory = mutableStateOf<LocalScheduledStory?>(null)
    /**
     * A deep link waits here until routeLocalSession reaches a Dashboard destination. That call
     * reads both links and nulls them, so each link opens at most one route.
     */
    private val pendingStoryDeepLink = mutableStateOf<String?>(null)
    private val pendingTravelDeepLink = mutableStateOf<String?>(null)
    /**
     * Passed to the Travel route. Travel's back action clears it before routing again.
     */
    private val focusedTravelRequestKey = mutableStateOf<String?>(null)
    /**
     * Handed to startSessionSync together with eventHistoryLastViewed and read only by the Events
     * screen. They start empty, so Events can render before any sync.
     */
    private val scheduledStories = mutableStateOf<List<LocalScheduledStory>>(emptyList())
    private val travelVideoAssets = mutableStateOf<List<LocalTravelVideoAsset>>(emptyList())
    private val eventHistoryLastViewed = mutableStateOf<Long?>(null)

    // Revision 0 means no intent has been recorded yet; onCreate and onNewIntent bump it.
    private val latestIntentRevision = mutableIntStateOf(0)
    /**
     * Both counters are part of the key around DashboardRoute. A bump throws away the route's
     * remembered state and rebuilds it from the current pet. The recovery helpers receive the
     * first counter, and the debug menu's mark-dead and revive actions receive the second.
     */
    private val dashboardRecoveryRevision = mutableIntStateOf(0)
    private val debugDeadRevision = mutableIntStateOf(0)

    // A retry from an error screen clears the route and bumps this, so bootstrap runs again.
    private val bootstrapAttempt = mutableIntStateOf(0)

    /**
     * All are assigned in onCreate before setContent. Reading one earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionRepository: SessionRepository
    private lateinit var featureService: AndroidFeatureApi
    private lateinit var petRepository: PetLocalRepository
    private lateinit var petLifecycle: AccountPetLifecycle
    private lateinit var dispatcher: CompletionNotificationDispatcher
    private lateinit var analytics: AndroidProductAnalytics
    private lateinit var crashReporter: SanitizedCrashReporter

    /**
     * The order of steps matters: WorkManager must exist before sync is enqueued, and the
     * repository and dispatcher must be built before the revision bump and setContent start the
     * effects that use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No provider starts WorkManager in this build, so the app's start does.
        if (!WorkManager.isInitialized()) {
            // WorkManager.initialize throws IllegalStateException if WorkManager was already
            // initialized in this process, for example by an earlier activity or by the
            // application's on-demand configuration. The check lets a recreated activity pass.
            WorkManager.initialize(applicationContext, Configuration.Builder().build())
        }
        // The production sync that runs while the app is closed; a running debug push carousel keeps it cancelled.
        if (carouselPreferences(applicationContext).all.isEmpty()) ProductionSyncScheduler.enqueue(applicationContext)
        // Comes from the application's lazy property, so every activity in the process reports
        // into one analytics instance. The crash reporter installed next reports into that same
        // instance, and onDestroy closes only the reporter.
        analytics = (application as GalrenoApplication).analytics
        crashReporter = SanitizedCrashReporter(applicationContext, analytics).also { it.install() }
        PushTokenRegistrationScheduler.refreshFirebaseToken(applicationContext)
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the request. The dispatcher reads permission through a lambda and not through a
        // fixed value, so a grant made after this request can still be seen later.
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        // Every feature call goes through AuthenticatedFeatureClient. It loads the stored session
        // from sessionRepository, refreshes it over HTTP, and takes headers from the shared
        // provider, which it clears on session expiry. The installation id lambda runs only when
        // the API calls it, so the id is not read during onCreate.
        sessionRepository = androidSessionRepository(applicationContext)
        featureService = AndroidFeatureApi(
            httpClient = AuthenticatedFeatureClient(
                sessionLoader = sessionRepository,
                refreshExchange = HttpSessionRefreshExchange(BuildConfig.BACKEND_BASE_URL, BuildConfig.DEBUG),
                httpTransport = UrlConnectionFeatureHttpTransport(BuildConfig.BACKEND_BASE_URL, BuildConfig.DEBUG),
                authHeaderProvider = authHeaderProvider,
                onSessionExpired = authHeaderProvider::clear,
            ),
            baseUrl = BuildConfig.BACKEND_BASE_URL,
            debug = BuildConfig.DEBUG,
            installationIdProvider = { AndroidInstallationIdProvider(applicationContext).getOrCreate() },
        )
        // The repository wraps the process-wide database, so this activity never owns or closes
        // it. The lifecycle and dispatcher built next both use this repository instance.
        petRepository = PetLocalRepository((application as GalrenoApplication).database)
        petLifecycle = AccountPetLifecycle(petRepository)
        // Calls the companion's private builder, the same one that enqueueAndDispatchNotification
        // uses, so both kinds of dispatcher are wired the same way.
        dispatcher = completionDispatcher(applicationContext, petRepository)
        // The bump comes after every field is set, so the revision is 1 when the first composition
        // starts the intent effect. Each onNewIntent adds one more and restarts that effect.
        latestIntentRevision.intValue += 1
        setContent { GalrenoApp() }
    }

    /**
     * Runs for a new intent delivered to an existing activity. No fresh onCreate or bootstrap runs
     * for it; only the intent effect does.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would keep returning the intent that created the activity,
        // and the restarted effect would see the old extras.
        setIntent(intent)
        latestIntentRevision.intValue += 1
    }

    override fun onStart() {
        super.onStart()
        // onForeground and onBackground are paired with start and stop. onStop reports before
        // calling super, while the activity is still in its started state.
        analytics.onForeground()
    }

    override fun onStop() {
        analytics.onBackground()
        super.onStop()
    }

    override fun onDestroy() {
        // Each activity instance installs its own reporter in onCreate and closes it here.
        crashReporter.close()
        super.onDestroy()
    }

    /** A fixture pet chosen in the debug menu makes the routes use the fixture adapters. */
    private fun isExplicitDebugRoute(): Boolean =
        BuildConfig.DEBUG && debugFixturePetId(applicationContext) != null

    @Composable
    private fun GalrenoApp() {
        // This scope belongs to GalrenoApp's composition. Work launched from Events and from the
        // Travel and Story back actions is cancelled when the composition is disposed.
        val scope = rememberCoroutineScope()
        // Deep-link extras are read first, so a bootstrap that routes later consumes them.
        LaunchedEffect(latestIntentRevision.intValue) {
            routeSessionOnLaunch(
                activity = this@MainActivity,
                inMemorySession = inMemorySession,
                latestIntentRevision = latestIntentRevision,
                pendingStoryDeepLink = pendingStoryDeepLink,
                pendingTravelDeepLink = pendingTravelDeepLink,
                authHeaderProvider = authHeaderProvider,
                petLifecycle = petLifecycle,
                petRepository = petRepository,
                activePet = activePet,
                activeStartup = activeStartup,
                activeStory = activeStory,
                isExplicitDebugRoute = isExplicitDebugRoute(),
                route = route,
                focusedTravelRequestKey = focusedTravelRequestKey,
            )
        }
        // Keyed on the attempt counter. The first composition runs bootstrap once, and each retry
        // bumps the counter, which cancels a bootstrap still in progress and starts a new one.
        LaunchedEffect(bootstrapAttempt.intValue) {
            bootstrapSessionOnCreate(
                sessionRepository = sessionRepository,
                activity = this@MainActivity,
                inMemorySession = inMemorySession,
                authHeaderProvider = authHeaderProvider,
                route = route,
                petLifecycle = petLifecycle,
                petRepository = petRepository,
                activePet = activePet,
                activeStartup = activeStartup,
                activeStory = activeStory,
                isExplicitDebugRoute = isExplicitDebugRoute(),
                pendingStoryDeepLink = pendingStoryDeepLink,
                pendingTravelDeepLink = pendingTravelDeepLink,
                focusedTravelRequestKey = focusedTravelRequestKey,
            )
        }
        // Reading the values here subscribes this composition to both holders. The effects below
        // use them as keys, and the route branches use them as guards.
        val session = inMemorySession.value
        val pet = activePet.value
        // Restarts when the Session object or the pet id changes. A pet whose fields change but
        // whose id stays the same does not restart sync.
        LaunchedEffect(session, pet?.petId) {
            startSessionSync(petRepository, inMemorySession, activePet, scheduledStories, travelVideoAssets, eventHistoryLastViewed)
        }
        // Keyed on accountId and not on the whole Session. A refreshed session for the same
        // account keeps polling without a restart, while the sync effect above restarts for it.
        LaunchedEffect(session?.accountId, pet?.petId) {
            pollPetSnapshot(petRepository, inMemorySession, activePet)
        }
        // When session or pet becomes null, this call leaves composition, and all four of its
        // effects are cancelled.
        if (session != null && pet != null) ActivePetJobs(session, pet.petId)
        // Clearing the route first shows the loading text while the bumped attempt restarts
        // bootstrap.
        val retry = {
            route.value = null
            bootstrapAttempt.intValue += 1
        }
        // A route that needs a session or pet renders nothing while one is missing. Events reads
        // only its own holders, so it needs neither.
        when (route.value) {
            null -> BasicText("Loading…")
            AppRoute.ConnectionError -> RouteErrorScreen("No connection to the server.", retry)
            AppRoute.LocalDataError -> RouteErrorScreen("The saved data could not be read.", retry)
            AppRoute.Create -> if (session != null) CreateRoute(session)
            AppRoute.Dashboard -> if (session != null && pet != null) DashboardRouteWithDebug(session, pet)
            // The viewed callback runs in the composition scope, so marking an event as viewed is
            // dropped if the composition goes away mid-write.
            AppRoute.Events -> EventsScreen(
                stories = scheduledStories.value,
                travelAssets = travelVideoAssets.value,
                lastViewedAtEpochMillis = eventHistoryLastViewed.value,
                onViewed = { latest ->
                    scope.launch { markDashboardEventViewed(latest, inMemorySession, activePet, petRepository) }
                },
                onBack = { route.value = AppRoute.Dashboard },
            )
            // firstSessionStage is null unless the startup destination is Dashboard. The back
            // action clears the focused request before routing again, so a later Travel visit
            // starts without it.
            AppRoute.Travel -> if (session != null && pet != null) {
                TravelRoute(
                    session = session,
                    pet = pet,
                    repository = petRepository,
                    featureService = featureService,
                    mode = adapterMode(),
                    firstSessionStage = (activeStartup.value as? AccountStartupDestination.Dashboard)?.firstSession?.stage,
                    focusedTravelRequestKey = focusedTravelRequestKey.value,
                    onTravelFailed = { requestKey ->
                        notifyTravelGenerationFailed(session, this@MainActivity, petRepository, pet.petId, requestKey)
                    },
                    onBack = {
                        focusedTravelRequestKey.value = null
                        scope.launch { routeBackToDashboard(session) }
                    },
                )
            }
            // Reads activeStory at composition time. If a story link matched no stored story, this
            // holder stays null and the route is blank.
            AppRoute.Story -> {
                val story = activeStory.value
                if (session != null && story != null) {
                    StoryRoute(
                        story = story,
                        coordinator = remember(session.accountId) {
                            // Remembered per account, so recompositions of the Story route reuse
                            // one coordinator, and a different account gets a new one.
                            ScheduledStoryCoordinator(session.accountId, petRepository, featureService)
                        },
                        onBack = {
                            activeStory.value = null
                            scope.launch { routeBackToDashboard(session) }
                        },
                    )
                }
            }
        }
    }

    /**
     * The debug check runs on each call, so the mode follows the debug menu's fixture choice
     * whenever the route recomposes.
     */
    private fun adapterMode(): FeatureAdapterMode =
        if (isExplicitDebugRoute()) FeatureAdapterMode.ExplicitDebugFixture else FeatureAdapterMode.RealBackend

    /** Leaving Travel or Story routes the session again, so the dashboard shows the stored pet. */
    private suspend fun routeBackToDashboard(session: Session) {
        // Routing again can land on Story or Travel instead of Dashboard, because
        // routeLocalSession opens and consumes any deep link that arrived meanwhile.
        dashboardSessionRoute(
            inMemorySession = inMemorySession,
            authHeaderProvider = authHeaderProvider,
            petLifecycle = petLifecycle,
            activity = this,
            petRepository = petRepository,
            activePet = activePet,
            activeStartup = activeStartup,
            activeStory = activeStory,
            isExplicitDebugRoute = isExplicitDebugRoute(),
            route = route,
            pendingStoryDeepLink = pendingStoryDeepLink,
            pendingTravelDeepLink = pendingTravelDeepLink,
            focusedTravelRequestKey = focusedTravelRequestKey,
            session = session,
        )
    }

    /** The jobs that run while a pet is active, restarted for another session or pet. */
    @Composable
    private fun ActivePetJobs(session: Session, petId: String) {
        // All four effects are keyed on the session and the pet id. A different session or pet
        // cancels every job and starts a new one, each with a new coordinator built inside the
        // effect.
        LaunchedEffect(session, petId) {
            dispatchActivePetCompletion(activePet, dispatcher, session)
        }
        LaunchedEffect(session, petId) {
            watchScheduledStories(
                lifecycleOwner = this@MainActivity,
                coordinator = ScheduledStoryCoordinator(session.accountId, petRepository, featureService),
                activePet = activePet,
                activity = this@MainActivity,
                dispatcher = dispatcher,
                session = session,
            )
        }
        // Builds a pending-recovery coordinator scoped to the account and hands it, with the pet
        // holder, to the lifecycle watcher. The holder is passed, not the pet, so the watcher can
        // read the latest value.
        LaunchedEffect(session, petId) {
            watchForegroundPendingLifecycle(
                lifecycleOwner = this@MainActivity,
                pendingRecovery = ForegroundPendingRecoveryCoordinator(
                    applicationContext,
                    session.accountId,
                    petRepository,
                    featureService,
                ),
                activePet = activePet,
            )
        }
        LaunchedEffect(session, petId) {
            // The job is built and then invoked with the effect's own CoroutineScope, so any work
            // it launches ends when the effect is cancelled.
            DashboardLifecycleJob(
                lifecycleOwner = this@MainActivity,
                createBackgroundMedia = CreateBackgroundMediaCoordinator(session.accountId, petRepository, featureService),
                activePet = activePet,
            )(this)
        }
    }

    @Composable
    private fun CreateRoute(session: Session) {
        // pendingCreate is null unless the startup destination is Create. In an explicit debug
        // route, the fixture callback takes the place of the pet-ready notification.
        CreatePetRoute(
            accountId = session.accountId,
            repository = petRepository,
            featureService = featureService,
            pendingCreate = (activeStartup.value as? AccountStartupDestination.Create)?.pendingCreate,
            onPendingGeneration = if (isExplicitDebugRoute()) {
                ::pendingGenerationAlwaysTrue
            } else {
                { pending -> notifyPetReady(inMemorySession, this@MainActivity, petRepository, pending) }
            },
            onGenerationFailed = { petId, requestKey ->
                notifyCreateGenerationFailed(this@MainActivity, petRepository, session, petId, requestKey)
            },
            // The route leaves composition once routing shows the new pet, so routing runs in the
            // activity's scope rather than in the route's own effect.
            onPetCreated = {
                lifecycleScope.launch {
                    // Invoked with the lifecycleScope coroutine, so routing outlives the Create
                    // route's composition but ends with the activity's lifecycle.
                    RouteLocalSessionJob(
                        session = session,
                        inMemorySession = inMemorySession,
                        authHeaderProvider = authHeaderProvider,
                        petLifecycle = petLifecycle,
                        activity = this@MainActivity,
                        petRepository = petRepository,
                        activePet = activePet,
                        activeStartup = activeStartup,
                        activeStory = activeStory,
                        isExplicitDebugRoute = isExplicitDebugRoute(),
                        route = route,
                        pendingStoryDeepLink = pendingStoryDeepLink,
                        pendingTravelDeepLink = pendingTravelDeepLink,
                        focusedTravelRequestKey = focusedTravelRequestKey,
                    )(this)
                }
            },
        )
    }

    @Composable
    private fun DashboardRouteWithDebug(session: Session, pet: PetDashboardState) {
        // This scope belongs to the dashboard's composition, so its recover, travel and debug
        // actions are cancelled when the user leaves the Dashboard route.
        val scope = rememberCoroutineScope()
        // Plain remember, not saved state: the debug menu closes when the activity is recreated.
        val showDebugMenu = remember { mutableStateOf(false) }
        // Remembered so the same updater survives recomposition, and the onPetChanged::invoke
        // reference passed below stays bound to one instance.
        val onPetChanged = remember { ActivePetUpdater(activePet) }
        // Each entry to the foreground compares the stored pet with the shown one, so an outcome
        // applied in the background reaches the screen.
        LaunchedEffect(session, pet.petId) {
            // This is the activity's repeatOnLifecycle. Every time the activity reaches STARTED it
            // runs the block, and at STOP it cancels the block. So returning from the background
            // checks the stored pet again.
            repeatOnLifecycle(foregroundRecoveryMinimumLifecycle) {
                // Reads the holder at each start and not the composed pet, so the check compares
                // against what is on screen now. A null pet skips this round.
                applyDashboardOutcomeRecovery(session, activePet.value ?: return@repeatOnLifecycle)
            }
        }
        Box(Modifier.fillMaxSize()) {
            // A new pet id or a bumped revision creates a new DashboardRoute with fresh remembered
            // state, and the key change discards the old state.
            key(pet.petId, dashboardRecoveryRevision.intValue, debugDeadRevision.intValue) {
                DashboardRoute(
                    pet = pet,
                    ownerId = session.accountId,
                    repository = petRepository,
                    featureService = featureService,
                    mode = adapterMode(),
                    firstSession = (activeStartup.value as? AccountStartupDestination.Dashboard)?.firstSession,
                    savePet = { saveDashboardPet(it, inMemorySession, petLifecycle, activePet) },
                    onPetChanged = onPetChanged::invoke,
                    onOutfitFailed = OutfitNotificationDispatcher(session, this@MainActivity, petRepository)::invoke,
                    onRecover = {
                        scope.launch {
                            // The stored first session is loaded before the reset and routing.
                            // Otherwise the reset would work from the copy the Dashboard had
                            // already advanced.
                            loadStoredFirstSession(session, pet)
                            resetFirstSessionAndRoute(
                                activeStartup = activeStartup,
                                repository = petRepository,
                                session = session,
                                pet = pet,
                                inMemorySession = inMemorySession,
                                authHeaderProvider = authHeaderProvider,
                                petLifecycle = petLifecycle,
                                activity = this@MainActivity,
                                petRepository = petRepository,
                                activePet = activePet,
                                activeStory = activeStory,
                                isExplicitDebugRoute = isExplicitDebugRoute(),
                                dashboardRecoveryRevision = dashboardRecoveryRevision,
                                route = route,
                                pendingStoryDeepLink = pendingStoryDeepLink,
                                pendingTravelDeepLink = pendingTravelDeepLink,
                                focusedTravelRequestKey = focusedTravelRequestKey,
                            )
                        }
                    },
                    onActivities = { route.value = AppRoute.Events },
                    onTravel = {
                        scope.launch {
                            // Loading first ensures that Travel, which reads firstSessionStage
                            // from activeStartup, sees the stored stage once the route switches.
                            loadStoredFirstSession(session, pet)
                            route.value = AppRoute.Travel
                        }
                    },
                    nextRequestKey = DurableDashboardRequestKeyRef,
                )
            }
            // The debug entry exists only in debug builds. In release builds the menu cannot be
            // opened.
            if (BuildConfig.DEBUG) {
                BasicText(
                    "Debug",
                    Modifier
                        .align(Alignment.TopEnd)
                        .clickable { showDebugMenu.value = true }
                        .padding(12.dp),
                )
            }
            if (showDebugMenu.value) {
                DebugMenuFor(session, pet, scope) { showDebugMenu.value = false }
            }
        }
    }

    // The Dashboard advances the first session by itself, so Travel and recovery act on the stored one.
    private suspend fun loadStoredFirstSession(session: Session, pet: PetDashboardState) {
        // Replaces the first session only when the startup destination is Dashboard. Other
        // destinations keep their value unchanged.
        val stored = petRepository.getFirstSession(session.accountId, pet.petId)
        (activeStartup.value as? AccountStartupDestination.Dashboard)?.let {
            activeStartup.value = it.copy(firstSession = stored)
        }
    }

    private suspend fun applyDashboardOutcomeRecovery(session: Session, pet: PetDashboardState) {
        // The comparison ignores the four screen-only fields, so a change in those alone comes
        // back as Unchanged.
        when (val result = dashboardOutcomeRecovery(petRepository, session, pet)) {
            is DashboardOutcomeRecoveryResult.Changed -> {
                // Media of a look the stored pet no longer has is not shown again, so it leaves the cache.
                evictStaticMedia(StaticMediaCache, mediaUrls(pet) - mediaUrls(result.pet))
                dashboardRecoveryChanged(
                    changed = result,
                    session = session,
                    dispatcher = dispatcher,
                    activePet = activePet,
                    inMemorySession = inMemorySession,
                    authHeaderProvider = authHeaderProvider,
                    petLifecycle = petLifecycle,
                    activity = this,
                    petRepository = petRepository,
                    activeStartup = activeStartup,
                    activeStory = activeStory,
                    isExplicitDebugRoute = isExplicitDebugRoute(),
                    dashboardRecoveryRevision = dashboardRecoveryRevision,
                    route = route,
                    pendingStoryDeepLink = pendingStoryDeepLink,
                    pendingTravelDeepLink = pendingTravelDeepLink,
                    focusedTravelRequestKey = focusedTravelRequestKey,
                )
            }
            // A missing stored pet leaves no snapshot to show, so this branch changes the route
            // instead of reloading.
            DashboardOutcomeRecoveryResult.Conflict -> applyOutcomeConflictRoute(route)
            // A failed read does not change the screen at once. The reload helper receives every
            // holder and the recovery revision so it can route the session again.
            DashboardOutcomeRecoveryResult.StorageFailure -> dashboardRecoveryReload(
                session = session,
                inMemorySession = inMemorySession,
                authHeaderProvider = authHeaderProvider,
                petLifecycle = petLifecycle,
                activity = this,
                petRepository = petRepository,
                activePet = activePet,
                activeStartup = activeStartup,
                activeStory = activeStory,
                isExplicitDebugRoute = isExplicitDebugRoute(),
                dashboardRecoveryRevision = dashboardRecoveryRevision,
                route = route,
                pendingStoryDeepLink = pendingStoryDeepLink,
                pendingTravelDeepLink = pendingTravelDeepLink,
                focusedTravelRequestKey = focusedTravelRequestKey,
            )
            // The pet is equal to the stored one, so the holders stay unchanged and nothing
            // recomposes.
            DashboardOutcomeRecoveryResult.Unchanged -> Unit
        }
    }

    /**
     * setOfNotNull drops missing URLs, and the set merges repeats: if the video and happy video
     * share one URL, that URL is listed once, and only one eviction applies to it.
     */
    private fun mediaUrls(pet: PetDashboardState): Set<String> = with(pet.generatedMedia) {
        setOfNotNull(videoUrl, sadVideoUrl, happyVideoUrl, blinkImageUrl, spriteSheetUrl) + moodImages.map { it.url }
    }

    @Composable
    private fun DebugMenuFor(session: Session, pet: PetDashboardState, scope: CoroutineScope, onClose: () -> Unit) {
        // Read once when the menu composes. Every action launched later uses this value, even if
        // the fixture choice changes first.
        val explicit = isExplicitDebugRoute()
        DebugMenu(
            onPushCarousel = {
                scope.launch { launchDebugPushCarousel(this@MainActivity, session, pet, petRepository) }
            },
            onPushCarouselControls = { showDebugPushCarouselControls(this@MainActivity, session.accountId, pet.petId) },
            onChooseFixturePet = {
                scope.launch {
                    // Every debug action runs in the dashboard's scope and takes its arguments by
                    // position. Their order must match each helper's parameter list, because
                    // several parameters share a type.
                    replaceFixtureSnapshotAndRoute(
                        this@MainActivity, debugTestPetFixture(), activePet, petRepository, session,
                        inMemorySession, authHeaderProvider, petLifecycle, petRepository, activeStartup,
                        activeStory, explicit, route, pendingStoryDeepLink, pendingTravelDeepLink,
                        focusedTravelRequestKey,
                    )
                }
            },
            onClearFixturePet = {
                scope.launch {
                    clearFixtureSnapshotAndRoute(
                        this@MainActivity, debugFixturePetId(applicationContext), petRepository, session,
                        inMemorySession, authHeaderProvider, petLifecycle, petRepository, activePet,
                        activeStartup, activeStory, explicit, route, pendingStoryDeepLink,
                        pendingTravelDeepLink, focusedTravelRequestKey,
                    )
                }
            },
            onMarkDead = {
                scope.launch { markPetDead(pet, petLifecycle, session, activePet, this@MainActivity, debugDeadRevision) }
            },
            onReset = {
                scope.launch {
                    // petLifecycle appears twice, once as the pet's lifecycle and once as the
                    // routing lifecycle, and the same instance fills both.
                    resetPetAndRoute(
                        pet, petLifecycle, session, activePet, inMemorySession, authHeaderProvider,
                        petLifecycle, this@MainActivity, petRepository, activeStartup, activeStory, explicit,
                        route, pendingStoryDeepLink, pendingTravelDeepLink, focusedTravelRequestKey,
                    )
                }
            },
            onRevive = {
                scope.launch {
                    reviveLocalPet(
                        pet, petLifecycle, session, activePet, this@MainActivity, debugDeadRevision,
                        inMemorySession, authHeaderProvider, petLifecycle, petRepository, activeStartup,
                        activeStory, explicit, route, pendingStoryDeepLink, pendingTravelDeepLink,
                        focusedTravelRequestKey,
                    )
                }
            },
            onClose = onClose,
        )
    }

    /**
     * Holds no activity state. Every holder and service arrives as a parameter, so these functions
     * can be called with another activity's holders.
     */
    companion object {
        /**
         * Routes a ready session: keeps it in memory and in the auth header, asks the pet
         * lifecycle where the account starts (preferring the active pet) and writes the pet,
         * startup, story and route holders. A pending story or travel deep link opens its route
         * once a pet is there and is consumed. An explicit debug route that is already set stays.
         */
        suspend fun routeLocalSession(
            session: Session?,
            inMemorySession: MutableState<Session?>,
            authHeaderProvider: InMemoryAuthHeaderProvider,
            petLifecycle: AccountPetLifecycle?,
            activity: MainActivity,
            petRepository: PetLocalRepository?,
            activePet: MutableState<PetDashboardState?>,
            activeStartup: MutableState<AccountStartupDestination?>,
            activeStory: MutableState<LocalScheduledStory?>,
            isExplicitDebugRoute: Boolean,
            route: MutableState<AppRoute?>,
            pendingStoryDeepLink: MutableState<String?>,
            pendingTravelDeepLink: MutableState<String?>,
            focusedTravelRequestKey: MutableState<String?>,
        ) {
            // Covers all routes written here. Example: with an explicit debug route and route
            // already on Dashboard, a Story link sets activeStory, but the route stays on
            // Dashboard. With route null, the Story route is shown.
            val show = { next: AppRoute ->
                if (!isExplicitDebugRoute || route.value == null) route.value = next
            }
            // A null session clears the memory holder and the auth header first, so no request
            // carries the old session's header.
            if (session == null) {
                inMemorySession.value = null
                authHeaderProvider.clear()
                show(AppRoute.ConnectionError)
                return
            }
            // Stored before the pet checks, so a LocalDataError below still keeps the session and
            // its header.
            inMemorySession.value = session
            authHeaderProvider.update(session)
            // Either dependency can be null in this signature. The session stays routed, and only
            // the screen turns to the error.
            if (petLifecycle == null || petRepository == null) {
                show(AppRoute.LocalDataError)
                return
            }
            // A chosen debug fixture pet is preferred over the active one until the choice is cleared.
            val preferredPetId = debugFixturePetId(activity.applicationContext) ?: activePet.value?.petId
            val startup = petLifecycle.startup(session.accountId, preferredPetId)
            activeStartup.value = startup
            when (startup) {
                is AccountStartupDestination.Dashboard -> {
                    // Both links are read and cleared before the suspending lookup, so a link is
                    // spent even when no story matches it. A story id that is not stored falls
                    // through to the travel key, or else to Dashboard.
                    activePet.value = startup.pet
                    val storyId = pendingStoryDeepLink.value
                    val travelRequestKey = pendingTravelDeepLink.value
                    pendingStoryDeepLink.value = null
                    pendingTravelDeepLink.value = null
                    // first() takes the flow's current list, and no observer stays subscribed.
                    val story = storyId?.let { id ->
                        petRepository.observeScheduledStories(session.accountId, startup.pet.petId)
                            .first()
                            .firstOrNull { it.story.storyId == id }
                    }
                    when {
                        // A matched story wins over a travel link. When both are pending, the
                        // travel key is dropped without being shown.
                        story != null -> {
                            activeStory.value = story
                            show(AppRoute.Story)
                        }
                        travelRequestKey != null -> {
                            focusedTravelRequestKey.value = travelRequestKey
                            show(AppRoute.Travel)
                        }
                        else -> show(AppRoute.Dashboard)
                    }
                }
                is AccountStartupDestination.Create -> {
                    // Clears the pet so Dashboard, Travel and the active-pet jobs stop.
                    activePet.value = null
                    show(AppRoute.Create)
                }
                // The failure comes from the pet lifecycle, not from an exception. Exceptions
                // thrown by startup or by the story lookup leave this function.
                AccountStartupDestination.Failure -> show(AppRoute.LocalDataError)
            }
        }

        /**
         * Files the notification in the outbox under the account and pet, then dispatches the
         * pet's unnotified notifications. Returns whether the notification was newly filed.
         */
        suspend fun enqueueAndDispatchNotification(
            repository: PetLocalRepository,
            activity: MainActivity,
            accountId: String,
            petId: String,
            notification: LocalCompletionNotification,
        ): Boolean {
            // The timestamp is taken at enqueue time. The boolean is the repository's answer, so a
            // duplicate filing returns false.
            val enqueued = repository.enqueueNotification(
                accountId,
                petId,
                notification,
                System.currentTimeMillis(),
            )
            // Dispatch runs whether or not the filing was new, so earlier unnotified notifications
            // for the pet are still sent. Each call builds its own dispatcher because the
            // companion holds no activity fields.
            completionDispatcher(activity.applicationContext, repository).dispatch(accountId, petId)
            return enqueued
        }

        /**
         * Every dependency is passed as a function: permission is checked, unnotified rows are
         * queried, and sent rows are marked through the repository, each at dispatch time.
         */
        private fun completionDispatcher(
            context: Context,
            repository: PetLocalRepository,
        ): CompletionNotificationDispatcher = CompletionNotificationDispatcher(
            permissionGranted = { notificationsAllowed(context) },
            unnotified = UnnotifiedNotificationsQuery(repository)::invoke,
            emitter = AndroidLocalNotificationEmitter(context),
            markSent = MarkNotificationSent(repository)::invoke,
        )
    }
}
