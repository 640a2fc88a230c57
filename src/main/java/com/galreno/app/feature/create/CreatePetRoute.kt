/*
 * Hosts the Create screen. It builds one CreatePetFlow, seeded from a stored pending create when
 * one is given, and runs its step loop only while the screen is started. When a step returns the
 * stored pet, the backdrop phase moves from Initial to Transition if the pet has a video, or
 * straight to Formed if it has none; the player's end also sets Formed, and reaching Formed is
 * what calls onPetCreated. Each button press plays a sound, changes the flow's state and then
 * writes it. A lifecycle observer tracks whether the screen is started and, on stop, hands a
 * submitted create to the create sync.
 */
package com.galreno.app.feature.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.galreno.app.core.background.CreateSyncScheduler
import com.galreno.app.core.database.LocalPendingCreate
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.AndroidFeatureService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The Create route: the person answers the creation questions while the pet is generated, a stored
 * pendingCreate resumes where it stopped, and once the pet is ready and saved the background plays
 * its transition before onPetCreated hands the pet on.
 */
@Composable
fun CreatePetRoute(
    accountId: String,
    repository: PetLocalRepository,
    featureService: AndroidFeatureService,
    pendingCreate: LocalPendingCreate?,
    onPendingGeneration: suspend (PendingPetGeneration) -> Boolean,
    onGenerationFailed: suspend (petId: String, requestKey: String) -> Unit,
    onPetCreated: suspend (PetDashboardState) -> Unit,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    // The flow is rebuilt only when the account, repository or feature service change, so
    // pendingCreate and the callbacks are read when it is built and later values for them are not
    // picked up.
    val flow = remember(accountId, repository, featureService) {
        // persisted starts equal to the resumed state's revision, so persistLatest does not
        // rewrite a create the store already holds. A fresh create starts with null and is written
        // on its first step.
        val resumed = pendingCreate?.toCreatePetState()
        CreatePetFlow(
            store = PetCreationStore(accountId, repository, repository),
            executor = PetGenerationExecutor(featureService),
            state = mutableStateOf(resumed ?: newCreatePetState()),
            persisted = mutableStateOf(resumed?.pendingRevision()),
            onPendingGeneration = onPendingGeneration,
            onGenerationFailed = onGenerationFailed,
        )
    }
    val phase = remember { mutableStateOf(CreationBackgroundPhase.Initial) }
    val createdPet = remember { mutableStateOf<PetDashboardState?>(null) }
    // Starts false; adding the observer replays the lifecycle events up to the current state,
    // which sets it.
    val started = remember { mutableStateOf(false) }
    val audioFeedback = remember(lifecycle) { CreationAudioFeedback(context) }
    DisposableEffect(lifecycle, audioFeedback) {
        // Generation steps run only while the screen is started.
        val observer = LifecycleEventObserver { _, event ->
            started.value = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
            // A submitted create goes on in the create sync while the screen is stopped or closed.
            if (event == Lifecycle.Event.ON_STOP && flow.state.value.submitted != null) CreateSyncScheduler.enqueue(context)
        }
        lifecycle.addObserver(observer)
        CreatePetRouteDisposable(lifecycle, observer, audioFeedback)
    }
    // Keyed on started, so the loop is cancelled when the screen stops and relaunched when it
    // starts again. Once a pet is returned, the loop never steps again.
    LaunchedEffect(flow, started.value) {
        while (started.value && createdPet.value == null) {
            val pet = flow.step()
            if (pet == null) {
                // Every step that does not finish waits 1.5 s, including one whose write or
                // backend call threw, because step turns those into null.
                delay(CreateStepIntervalMillis)
            } else {
                createdPet.value = pet
                // Without a video there is nothing to play between the loose and formed clouds.
                phase.value = if (pet.generatedMedia.videoUrl == null) {
                    CreationBackgroundPhase.Formed
                } else {
                    CreationBackgroundPhase.Transition
                }
            }
        }
    }
    // Keyed on the phase, so onPetCreated runs once the phase becomes Formed: directly for a pet
    // without a video, or when the transition player completes.
    LaunchedEffect(phase.value) {
        val pet = createdPet.value
        if (phase.value == CreationBackgroundPhase.Formed && pet != null) onPetCreated(pet)
    }

    // Reading both here makes the screen recompose when the flow's state or the created pet
    // changes. Each press also launches persistLatest, so an answer or retry is written without
    // waiting for the next step.
    val state = flow.state.value
    val pet = createdPet.value
    // Every tap on a glass button plops, then acts.
    val press = { action: () -> Unit ->
        audioFeedback.playButtonSound()
        action()
        scope.launch { flow.persistLatest() }
        Unit
    }
    // The layers are drawn in order: the backdrop, then the video over it during Transition, then
    // the text and buttons on top.
    Box(Modifier.fillMaxSize()) {
        CreationBackdrop(phase.value)
        val videoUrl = pet?.generatedMedia?.videoUrl
        if (phase.value == CreationBackgroundPhase.Transition && videoUrl != null) {
            CreationTransitionPlayer(videoUrl) { phase.value = CreationBackgroundPhase.Formed }
        }
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val question = state.currentQuestion
            // The branch order matters. A created pet wins over everything. A failed generation
            // shows retry even with questions left. Otherwise the next question is shown, and once
            // every question is answered the waiting text stays until the pet is ready.
            when {
                pet != null -> CreationText("${pet.name} появился на свет!")
                state.generation is GenerationStatus.Failed -> {
                    CreationText("Не получилось создать питомца.")
                    // retry acts only on a Failed generation; its new request key makes advance
                    // drop a late result for the old key.
                    TiltedGlassButton("Попробовать снова") { press(flow::retry) }
                }
                question != null -> {
                    // The number comes from the answers: with two answers given it shows question
                    // 3 of 5.
                    CreationText("Вопрос ${state.answers.size + 1} из ${CreationQuestions.size}")
                    CreationText(question.title)
                    for (option in question.options) {
                        // answer ignores an option that is not in the current question; the first
                        // answer also starts the generation.
                        TiltedGlassButton(option) { press { flow.answer(option) } }
                    }
                }
                else -> CreationText("Питомец рождается…")
            }
        }
    }
}

@Composable
private fun CreationText(text: String) {
    BasicText(
        text,
        modifier = Modifier.padding(vertical = 8.dp),
        style = TextStyle(color = Color(0xFF1B2340), fontSize = 22.sp, textAlign = TextAlign.Center),
    )
}

/** How long the screen waits between generation steps. */
private const val CreateStepIntervalMillis = 1_500L
