package com.galreno.app.feature.dashboard

import androidx.compose.runtime.MutableState
import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.database.PendingBackendState
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.database.advanceFirstSessionTransaction
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.feature.onboarding.firstSessionStageAfterChat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Every tenth tap is rewarded with 5 happiness and a thank-you; the count then starts over.
 */
internal const val PetTapRewardTaps = 10

private const val OutfitCheckMillis = 5_000L

/**
 * The dashboard's jobs over its state: pet taps, food drops, chat, outfit requests, the ambient
 * line and the first-session steps. Each adapter call runs off the main thread and ends as a reply
 * or a notice; stored changes reach the app through onPetChanged.
 */
internal class DashboardRouteController(
    private val uiState: MutableState<DashboardUiState>,
    private val stage: MutableState<FirstSessionStage?>,
    private val adapters: DashboardAdapters,
    private val ownerId: String,
    private val repository: PetLocalRepository,
    private val realBackend: Boolean,
    private val persistence: DashboardPetPersistenceCoordinator,
    private val feedAudio: DashboardFeedAudio,
    private val petTapAudio: DashboardPetTapAudio,
    private val nextRequestKey: (String) -> String,
    private val onPetChanged: suspend (PetDashboardState) -> Unit,
    private val onOutfitFailed: suspend (String, String) -> Unit,
    private val scope: CoroutineScope,
) {
    private var nextBite = 0

    private fun update(change: (DashboardUiState) -> DashboardUiState) {
        uiState.value = change(uiState.value)
    }

    /**
     * Opens the panel of mode, or closes it when it is already open.
     */
    fun toggle(mode: DashboardMode) = update {
        it.copy(mode = if (it.mode == mode) DashboardMode.Idle else mode, draggedFood = null, foodMotion = FoodTokenMotion())
    }

    fun onEvent(event: DashboardEvent) {
        when (event) {
            is DashboardEvent.StartFoodDrag -> update { it.copy(draggedFood = event.food, foodMotion = FoodTokenMotion()) }
            is DashboardEvent.MoveFoodDrag ->
                update { it.copy(draggedFood = event.food, foodMotion = FoodTokenMotion(event.offsetX, event.offsetY)) }
            is DashboardEvent.CancelFoodDrag -> update { it.copy(draggedFood = null, foodMotion = FoodTokenMotion()) }
            // A drop outside the pet only puts the token back.
            is DashboardEvent.DropFood -> {
                update { it.copy(draggedFood = null, foodMotion = FoodTokenMotion()) }
                if (event.inside) scope.launch { feed(event.food, event.requestKey) }
            }
            // The last portion's advance closes the bubble.
            is DashboardEvent.AdvanceReply -> update { state ->
                val reply = state.reply?.takeIf { it.requestKey == event.requestKey } ?: return@update state
                state.copy(reply = if (reply.hasNextPortion) reply.copy(portionIndex = reply.portionIndex + 1) else null)
            }
        }
    }

    /**
     * Raises the tap count at once and saves the pet; the tenth tap turns into 5 happiness.
     */
    fun petTap() {
        petTapAudio.play()
        val pet = uiState.value.pet
        val taps = pet.petTapProgress + 1
        val tapped = if (taps >= PetTapRewardTaps) {
            pet.copy(petTapProgress = 0, happiness = (pet.happiness + 5).coerceAtMost(100))
        } else {
            pet.copy(petTapProgress = taps)
        }
        update { state ->
            state.copy(
                pet = tapped,
                reply = if (taps >= PetTapRewardTaps) DashboardReply(nextRequestKey("tap"), "Мур! Спасибо за ласку!") else state.reply,
            )
        }
        scope.launch {
            if (!persistence.persist(tapped)) update { it.copy(notice = "Не удалось сохранить питомца") }
        }
    }

    suspend fun feed(food: DashboardFood, requestKey: String) {
        val audioIndex = nextBite++ % 3
        feedAudio.playBite(audioIndex)
        update { it.copy(busy = true, notice = null) }
        when (val result = runAdapter { replyToFeed(adapters.feed, PendingFeedRequest(requestKey, food, audioIndex), uiState) }) {
            is DashboardAdapterResult.Success -> {
                update { it.copy(busy = false, reply = DashboardReply(requestKey, result.value)) }
                reloadStoredPet()
            }
            DashboardAdapterResult.Failure -> update { it.copy(busy = false, notice = "Не получилось покормить") }
        }
    }

    suspend fun sendChat(message: String) {
        if (message.isBlank() || uiState.value.busy) return
        val requestKey = nextRequestKey("chat")
        update { it.copy(busy = true, notice = null) }
        when (val result = runAdapter { replyToChat(adapters.chat, PendingChatRequest(requestKey, message), uiState) }) {
            is DashboardAdapterResult.Success -> {
                update { it.copy(busy = false, pet = result.value.updatedPet, reply = DashboardReply(requestKey, result.value.text)) }
                onPetChanged(result.value.updatedPet)
                stage.value?.let { current ->
                    firstSessionStageAfterChat(current)?.let { next -> advanceFirstSession(requestKey, current, next) }
                }
            }
            DashboardAdapterResult.Failure -> update { it.copy(busy = false, notice = "Питомец не расслышал, попробуй ещё раз") }
        }
    }

    /**
     * A failed request files the outfit failure notification under its request key.
     */
    suspend fun requestOutfit(prompt: String) {
        if (prompt.isBlank() || uiState.value.busy) return
        val requestKey = nextRequestKey("outfit")
        update { it.copy(busy = true, notice = null) }
        when (val result = runAdapter { queueOutfitGeneration(adapters.outfit, PendingOutfitRequest(requestKey, prompt), uiState) }) {
            is DashboardAdapterResult.Success -> {
                val baseAssetSetId = uiState.value.pet.generatedMedia.assetSetId
                update { it.copy(busy = false, mode = DashboardMode.Idle, notice = "Образ «${result.value.display}» готовится") }
                reloadStoredPet()
                if (realBackend) scope.launch { awaitNewLook(requestKey, baseAssetSetId) }
            }
            DashboardAdapterResult.Failure -> {
                update { it.copy(busy = false, notice = "Не удалось заказать образ") }
                onOutfitFailed(uiState.value.pet.petId, requestKey)
            }
        }
    }

    /**
     * Rereads the stored pet every 5 s until the completion sync has applied a new asset set, or
     * has failed the outfit (then the refunded pet is shown).
     */
    private suspend fun awaitNewLook(requestKey: String, baseAssetSetId: String) {
        val petId = uiState.value.pet.petId
        while (true) {
            delay(OutfitCheckMillis)
            val stored = runAdapter {
                repository.getPetSnapshot(ownerId, petId)?.pet to
                    repository.loadOwnerRecovery(ownerId).pendingOutfits.firstOrNull { it.requestKey == requestKey }?.backendState
            }
            val (pet, backendState) = (stored as? DashboardAdapterResult.Success)?.value ?: continue
            if (pet != null && pet.generatedMedia.assetSetId != baseAssetSetId) {
                onPetChanged(pet)
                return
            }
            if (backendState == PendingBackendState.Failed) {
                update { it.copy(notice = "Образ не получился") }
                reloadStoredPet()
                return
            }
        }
    }

    /**
     * Shows an unprompted line unless a reply or a request came first; the line is saved as the
     * pet's message.
     */
    suspend fun ambient() {
        val adapter = adapters.ambient ?: return
        if (uiState.value.reply != null || uiState.value.busy) return
        val requestKey = nextRequestKey("ambient")
        val result = runAdapter { replyToAmbient(adapter, requestKey, uiState) } as? DashboardAdapterResult.Success ?: return
        if (uiState.value.reply != null || uiState.value.busy) return
        update { it.copy(pet = result.value.updatedPet, reply = DashboardReply(requestKey, result.value.text)) }
        persistence.persist(result.value.updatedPet)
    }

    suspend fun finishFirstSession() {
        advanceFirstSession(nextRequestKey("first-session"), FirstSessionStage.AwaitingCompletionMessage, FirstSessionStage.Completed)
    }

    private suspend fun advanceFirstSession(actionKey: String, expected: FirstSessionStage, next: FirstSessionStage) {
        if (!realBackend) {
            stage.value = next
            return
        }
        val petId = uiState.value.pet.petId
        // The stage is read back whatever the outcome, so a step taken elsewhere shows too.
        val stored = runAdapter {
            repository.advanceFirstSessionTransaction(ownerId, petId, actionKey, null, expected, next, System.currentTimeMillis())
            repository.getFirstSession(ownerId, petId)?.stage
        }
        (stored as? DashboardAdapterResult.Success)?.value?.let { stage.value = it }
    }

    /**
     * Rereads the pet and its first session after the repository changed them.
     */
    private suspend fun reloadStoredPet() {
        if (!realBackend) return
        val petId = uiState.value.pet.petId
        val stored = runAdapter { repository.getPetSnapshot(ownerId, petId)?.pet to repository.getFirstSession(ownerId, petId)?.stage }
        val (pet, storedStage) = (stored as? DashboardAdapterResult.Success)?.value ?: return
        storedStage?.let { stage.value = it }
        pet ?: return
        update { it.copy(pet = pet) }
        onPetChanged(pet)
    }

    private suspend fun <T> runAdapter(block: suspend () -> T): DashboardAdapterResult<T> = try {
        DashboardAdapterResult.Success(withContext(Dispatchers.IO) { block() })
    } catch (cause: CancellationException) {
        throw cause
    } catch (error: Exception) {
        DashboardAdapterResult.Failure
    }
}
