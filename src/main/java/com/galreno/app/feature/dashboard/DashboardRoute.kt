/*
 * Hosts the dashboard screen around a DashboardRouteController that shares the screen state and
 * first-session stage with it as Compose state. The controller changes that state and the screen
 * reads it, while newer pet snapshots from the app are merged in by an effect. In real mode the
 * proactive message is tried before the ambient wait begins, and each reply portion plays speech
 * sized to its text.
 */
package com.galreno.app.feature.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.galreno.app.FeatureAdapterMode
import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.database.LocalFirstSession
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.AndroidFeatureService
import com.galreno.app.feature.onboarding.firstSessionHint
import com.galreno.app.feature.onboarding.firstSessionMainAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Reveal pace of the speech sound: this many milliseconds per shown character.
 */
private const val SpeechMillisPerChar = 35f

/**
 * The ambient line is asked for once the dashboard has been open this long without a reply.
 */
private const val AmbientDelayMillis = 4_000L

/**
 * The dashboard route: holds the screen state and the adapters chosen by mode, runs the jobs and
 * reports stored pet changes through onPetChanged (tap and ambient saves go through savePet).
 * On open it asks for the ambient line and, with the real backend, the day's proactive message.
 */
@Composable
fun DashboardRoute(
    pet: PetDashboardState,
    ownerId: String,
    repository: PetLocalRepository,
    featureService: AndroidFeatureService,
    mode: FeatureAdapterMode,
    firstSession: LocalFirstSession?,
    savePet: suspend (PetDashboardState) -> Boolean,
    onPetChanged: suspend (PetDashboardState) -> Unit,
    onOutfitFailed: suspend (String, String) -> Unit,
    onRecover: () -> Unit,
    onActivities: () -> Unit,
    onTravel: () -> Unit,
    nextRequestKey: (String) -> String = ::durableDashboardRequestKey,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The controller outlives recompositions, so it reaches the caller's callbacks through these
    // updated states and calls the latest ones.
    val currentSavePet by rememberUpdatedState(savePet)
    val currentOnPetChanged by rememberUpdatedState(onPetChanged)
    val currentOnOutfitFailed by rememberUpdatedState(onOutfitFailed)
    // A different pet id starts fresh state. A newer snapshot of the same pet is merged by
    // LaunchedEffect(pet) instead.
    val uiState = remember(pet.petId) { mutableStateOf(DashboardUiState(pet)) }
    // Seeded from firstSession only when the pet id changes; after that, only the controller moves
    // it.
    val stage = remember(pet.petId) { mutableStateOf(firstSession?.stage) }
    val feedAudio = remember { DashboardFeedAudio(context) }
    val petTapAudio = remember { DashboardPetTapAudio(context) }
    DisposableEffect(feedAudio, petTapAudio) { DashboardRouteAudioDispose(feedAudio, petTapAudio) }
    val speechAudio = remember { DashboardSpeechAudio(context) }
    DisposableEffect(speechAudio) { SpeechAudioDisposable(speechAudio) }
    // A change to any key builds a new controller, and that restarts LaunchedEffect(controller),
    // so the proactive and ambient requests run again.
    val controller = remember(pet.petId, mode, ownerId, repository, featureService) {
        // Reads currentSavePet at call time, so the feed adapter and persistence coordinator save
        // through the latest savePet.
        val save: suspend (PetDashboardState) -> Boolean = { currentSavePet(it) }
        DashboardRouteController(
            uiState = uiState,
            stage = stage,
            adapters = dashboardAdapters(mode, featureService, ownerId, repository, save),
            ownerId = ownerId,
            repository = repository,
            realBackend = mode == FeatureAdapterMode.RealBackend,
            persistence = DashboardPetPersistenceCoordinator(save),
            feedAudio = feedAudio,
            petTapAudio = petTapAudio,
            nextRequestKey = nextRequestKey,
            onPetChanged = { currentOnPetChanged(it) },
            onOutfitFailed = { petId, requestKey -> currentOnOutfitFailed(petId, requestKey) },
            scope = scope,
        )
    }
    // The app's pet (polling, completion sync) replaces the one shown; a new asset set is the
    // requested look arriving.
    LaunchedEffect(pet) {
        // Example: shown asset set "a1" and incoming "a2" set the new-look notice, while equal ids
        // keep the current notice.
        val shown = uiState.value.pet
        uiState.value = uiState.value.copy(
            pet = pet,
            notice = if (shown.generatedMedia.assetSetId != pet.generatedMedia.assetSetId) "Новый образ готов!" else uiState.value.notice,
        )
    }
    LaunchedEffect(controller) {
        if (mode == FeatureAdapterMode.RealBackend) {
            try {
                // In real mode the 4 s ambient wait starts only after this call ends.
                withContext(Dispatchers.IO) {
                    DailyProactiveCoordinator(ownerId, repository, featureService).generateIfDue(uiState.value.pet)
                }
            } catch (cause: CancellationException) {
                // Rethrown so that leaving the route stops the effect rather than going on to the
                // ambient request.
                throw cause
            } catch (error: Exception) {
                // The proactive message is tried again on the next open.
            }
        }
        delay(AmbientDelayMillis)
        // Also runs after a proactive failure. In fixture mode there is no ambient adapter, so the
        // controller returns at once.
        controller.ambient()
    }
    val reply = uiState.value.reply
    if (reply != null) {
        // A new portion restarts the effect and a replaced reply cancels it. Example: 40 visible
        // characters give 40 × 35 = 1400 ms of speech.
        LaunchedEffect(reply.requestKey, reply.portionIndex) {
            playCharacterDialogueSpeech(speechAudio, reply.visibleText.length * SpeechMillisPerChar)
            // The last portion never advances here. The controller ignores the event if another
            // reply has replaced this one.
            if (reply.hasNextPortion) {
                delay(reply.autoAdvanceDelayMillis)
                controller.onEvent(DashboardEvent.AdvanceReply(reply.requestKey))
            }
        }
    }
    val currentStage = stage.value
    // A missing first session counts as not running, so the label offers to replay the tutorial.
    val firstSessionRunning = currentStage != null && currentStage != FirstSessionStage.Completed
    // resolveUrl is null in fixture mode. Chat and outfit jobs run in the route scope and stop
    // with it.
    DashboardScreen(
        pet = uiState.value.pet,
        onChat = { controller.toggle(DashboardMode.Chat) },
        onActivities = onActivities,
        onFeed = { controller.toggle(DashboardMode.Feed) },
        onTravel = onTravel,
        onOutfit = { controller.toggle(DashboardMode.Outfit) },
        uiState = uiState,
        mainAction = currentStage?.let(::firstSessionMainAction),
        hint = currentStage?.let(::firstSessionHint),
        resolveUrl = if (mode == FeatureAdapterMode.RealBackend) { url -> url?.let(featureService::resolveMediaUrl) } else null,
        onEvent = controller::onEvent,
        onPetTap = controller::petTap,
        onSendChat = { message -> scope.launch { controller.sendChat(message) } },
        onRequestOutfit = { prompt -> scope.launch { controller.requestOutfit(prompt) } },
        onHintDone = if (currentStage == FirstSessionStage.AwaitingCompletionMessage) {
            { scope.launch { controller.finishFirstSession() } }
        } else {
            // Any other stage, or none, gives no hint-done action.
            null
        },
        onRecover = onRecover,
        recoverLabel = if (firstSessionRunning) "Пропустить обучение" else "Обучение заново",
        nextRequestKey = nextRequestKey,
    )
}
