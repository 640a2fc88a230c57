/*
 * Wires the travel adapters to one TravelEntryState held in compose state and feeds their answers
 * back through helper functions. Each user action goes through launchRequest, which makes a fresh
 * request key pending before the work starts, so only the latest request's answer lands. The bat
 * adapters serve the guided story and the video adapters every other story, chosen per story by
 * its travel id. Finishing runs a consumption with its own busy flag, and once the state is marked
 * finished the route calls onBack.
 */
package com.galreno.app.feature.travel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.galreno.app.FeatureAdapterMode
import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.designsystem.ContextualNavigationAction
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.Session
import com.galreno.app.core.network.AndroidFeatureService
import com.galreno.app.feature.dashboard.DashboardUiState
import com.galreno.app.feature.dashboard.durableDashboardRequestKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The travel route: loads the suggestions, starts a travel, resolves its story and consumes the
 * result, then goes back. The first session's AwaitingTravel stage runs the guided bat travel;
 * otherwise a picked destination becomes a travel video on the backend. A focused request key (from
 * a travel notification) opens that travel's video at once.
 */
@Composable
internal fun TravelRoute(
    session: Session,
    pet: PetDashboardState,
    repository: PetLocalRepository,
    featureService: AndroidFeatureService,
    mode: FeatureAdapterMode,
    firstSessionStage: FirstSessionStage?,
    focusedTravelRequestKey: String?,
    onTravelFailed: suspend (requestKey: String) -> Unit,
    onBack: () -> Unit,
) {
    val ownerId = session.accountId
    // Only the AwaitingTravel stage counts; any other stage, or none, takes the normal picker
    // path.
    val firstSession = firstSessionStage == FirstSessionStage.AwaitingTravel
    val scope = rememberCoroutineScope()
    // Keyed by pet id, so switching pets starts from a fresh state and drops any pending key.
    val state = remember(pet.petId) { mutableStateOf(TravelEntryState(pet)) }
    val consumingResult = remember { mutableStateOf(false) }
    // A dashboard state local to this route, given to the start adapter for queueTravelGeneration.
    val dashboardState = remember(pet.petId) { mutableStateOf(DashboardUiState(pet)) }
    val suggestionsAdapter = remember(ownerId, pet.petId, firstSession) {
        LocalTravelSuggestionsAdapter(firstSession) {
            // Visited destinations are the prompts of the pet's stored travel videos, read from
            // the first emission on each load.
            repository.observeTravelVideoAssets(ownerId, pet.petId).first().map { it.prompt }
        }
    }
    // An explicit debug fixture stays off the backend, so it offers no travel video.
    val travelAdapter = remember(ownerId, mode) {
        if (mode == FeatureAdapterMode.RealBackend) RealTravelVideoAdapter(ownerId, repository, featureService) else null
    }
    // Rebuilt when travelAdapter changes, so starts queue through the current adapter.
    val startAdapter = remember(travelAdapter) { RealTravelStartAdapter(travelAdapter, dashboardState) }
    val videoResult = remember(ownerId, pet.petId) {
        TravelVideoResultAdapter(ownerId, pet.petId, repository, featureService, onTravelFailed)
    }
    val videoConsumption = remember(ownerId) { TravelVideoConsumptionAdapter(ownerId, repository) }
    val batChoice = remember(ownerId, pet.petId) { DurableOnboardingBatChoiceAdapter(ownerId, pet.petId, repository) }
    val batFinish = remember(ownerId, pet.petId) { DurableOnboardingBatFinishAdapter(ownerId, pet.petId, repository) }

    // The new key becomes the pending one before the request runs, so an older response is stale.
    fun launchRequest(block: suspend (String) -> Unit) {
        val requestKey = durableDashboardRequestKey("travel")
        state.value = state.value.copy(pendingRequestKey = requestKey, failed = false)
        // Runs in the route's scope, so leaving the route cancels it.
        scope.launch { block(requestKey) }
    }

    // Each choice gets its own request key. No receipt coordinator is passed, which leaves storing
    // the reward to the choice adapter.
    fun choose(story: InteractiveTravelStory, choice: String) = launchRequest { requestKey ->
        resolveStoryChoice(
            receiptCoordinator = null,
            request = PendingTravelStoryChoice(story.travelId, requestKey, choice),
            storyChoiceAdapter = if (isOnboardingBatStory(story)) batChoice else videoResult,
            story = story,
            state = state,
        )
    }

    // Reruns when the pet or the focused key changes; without a focus it loads suggestions, and
    // with one it skips the picker.
    LaunchedEffect(pet.petId, focusedTravelRequestKey) {
        if (focusedTravelRequestKey == null) {
            launchRequest { loadTravelSuggestions(it, suggestionsAdapter, state) }
        } else {
            // The focused travel opens as a video story, and its only choice is answered at once
            // so the result loads without a tap.
            val story = travelVideoStory(focusedTravelRequestKey, "Путешествие")
            state.value = state.value.copy(story = story)
            choose(story, story.choices.single())
        }
    }
    // Keyed on the flag, so onBack runs each time finished turns true.
    LaunchedEffect(state.value.finished) {
        if (state.value.finished) onBack()
    }

    TravelEntryScreen(
        state = state.value,
        travelAvailable = firstSession || travelAdapter?.isAvailable() == true,
        consumingResult = consumingResult.value,
        onReloadSuggestions = { launchRequest { loadTravelSuggestions(it, suggestionsAdapter, state) } },
        onDestination = { destination ->
            val origin = if (firstSession) TravelStartOrigin.FirstSession else TravelStartOrigin.Picker
            launchRequest { startTravel(PendingTravelStart(pet.petId, it, destination, origin), startAdapter, state) }
        },
        onStoryChoice = { choice -> state.value.story?.let { choose(it, choice) } },
        onFinish = {
            val story = state.value.story
            val result = state.value.result
            if (story != null && result != null) {
                // Set before launching so the finish and choice controls disable at once;
                // consumeStoryResult receives the same flag.
                consumingResult.value = true
                scope.launch {
                    consumeStoryResult(
                        if (isOnboardingBatStory(story)) batFinish else videoConsumption,
                        result,
                        consumingResult,
                        state,
                    )
                }
            }
        },
        navigationAction = ContextualNavigationAction.Back,
        onNavigationAction = onBack,
    )
}
