/*
 * Holds one RuntimeState for the web page and turns each change into a numbered WebAppSnapshot.
 * The first snapshot or dispatch bootstraps from the gateway. Command work then runs under
 * commandMutex and reads or writes state under mutex, always in that nesting order. Every change
 * goes through commit, which accepts it only while the same pet is still shown and the runtime is
 * open, bumps the revision, projects the pet image and emits the snapshot. Background jobs are
 * created lazily under mutex and started after the lock is released, with at most one active per
 * kind.
 */
package com.galreno.app.core.webview

import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.security.NotificationDeepLinkDestination
import com.galreno.app.core.security.NotificationDeepLinkExtras
import com.galreno.app.feature.create.CreatePetState
import com.galreno.app.feature.create.CreationQuestions
import com.galreno.app.feature.create.GenerationStatus
import com.galreno.app.feature.create.PendingPetGeneration
import com.galreno.app.feature.create.PetGenerationExecutionResult
import com.galreno.app.feature.dashboard.DashboardFood
import com.galreno.app.feature.dashboard.DashboardReply
import com.galreno.app.feature.dashboard.DashboardUiState
import com.galreno.app.feature.dashboard.PendingChatRequest
import com.galreno.app.feature.dashboard.PendingOutfitRequest
import com.galreno.app.feature.dashboard.PendingTravelRequest
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The web front end's state over a [WebAppDataGateway]. Commands run one at a time and each answers
 * with the new snapshot; a command id seen before is answered from its receipt. Background jobs
 * (foreground refresh, due story, ambient line, operation recovery, media projection) publish their
 * changes as "stateChanged" events. Every field below is guarded by [mutex].
 */
class ProductionWebAppRuntime internal constructor(
    internal val gateway: WebAppDataGateway,
    private val scope: CoroutineScope,
    private val media: WebMediaRegistry? = null,
    private val mediaDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : WebAppRuntime, AutoCloseable {

    /**
     * fingerprint is the JSON text of the whole command. snapshot is what its first successful run
     * returned.
     */
    internal data class CommandReceipt(val fingerprint: String, val snapshot: WebAppSnapshot)

    /**
     * Pairs a pet with a random "ambient-<uuid>" key, so an ambient run only touches state that
     * still carries its own key.
     */
    internal data class AmbientExecutionIdentity(val petId: String, val requestKey: String)

    /**
     * snapshotFor maps each state to a route: Loading to "loading", NoPet to "noPet", Unavailable
     * to "unavailable" and Dashboard to "dashboard".
     */
    internal sealed interface RuntimeState {
        data object Loading : RuntimeState

        data object NoPet : RuntimeState

        /**
         * code is sent to the page as the snapshot's reply text.
         */
        data class Unavailable(val code: String) : RuntimeState

        /**
         * ambientRequestKey names the ambient line in flight; a reply the user asked for clears it,
         * so that line is then dropped instead of replacing the reply.
         */
        data class Dashboard(
            val uiState: DashboardUiState,
            val firstSessionStage: FirstSessionStage,
            val pendingOperations: List<WebPendingOperationSnapshot> = emptyList(),
            val petTapFeedback: WebPetTapFeedbackSnapshot? = null,
            val story: WebScheduledStorySnapshot? = null,
            val ambientRequestKey: String? = null,
            val imageSource: String? = null,
            val imageUrl: String? = null,
            val focusedStoryId: String? = null,
            val focusedTravelRequestKey: String? = null,
        ) : RuntimeState {
            /**
             * A null snapshot clears the shown story.
             */
            fun withEventSnapshot(snapshot: WebScheduledStoryEventSnapshot?): Dashboard =
                copy(story = snapshot?.story)

            /**
             * Replaces only the pet and keeps the reply, operations, focus and image fields.
             */
            fun withPet(pet: PetDashboardState): Dashboard = copy(uiState = uiState.copy(pet = pet))

            /** A travel that was open and now has its video gets the focus, so the page offers to share it. */
            fun withOperations(result: WebDashboardOperationExecutionResult.Updated): Dashboard = withPet(result.pet).copy(
                pendingOperations = result.pendingOperations,
                focusedTravelRequestKey = pendingOperations.firstOrNull { it.requestKey in result.finishedTravelRequestKeys }
                    ?.requestKey ?: focusedTravelRequestKey,
            )

            /**
             * Used by feed, chat and ambient replies. requestKey is kept with the text, but only
             * the text reaches the snapshot.
             */
            fun withReply(requestKey: String, text: String): Dashboard =
                copy(uiState = uiState.copy(reply = DashboardReply(requestKey, text)), ambientRequestKey = null)
        }
    }

    /**
     * Mutex is not reentrant, so nothing that locks it, such as failure, commit or the current-pet
     * lambda, may be called while it is held.
     */
    internal val mutex = Mutex()
    /**
     * Replaced as a whole and never changed in place. commit detects a no-op through data-class
     * equality.
     */
    internal var runtimeState: RuntimeState = RuntimeState.Loading
    /**
     * Bumped once for each published change, including safe-area changes, and sent as the
     * snapshot's revision.
     */
    internal var revisionSequence = 0L
    /**
     * Set by close. commit, changeLifecycle and every job start check it and then do nothing.
     */
    internal var closed = false
    /**
     * Built during bootstrap only when the gateway gives an authenticated story gateway; without
     * it, story work is skipped or fails with stories_unavailable.
     */
    internal var eventStoryRuntime: DurableEventStoryRuntime? = null
    /**
     * Each job field is tested with isActive before a new job of that kind starts, so a finished
     * job does not block the next one.
     */
    internal var foregroundRefreshJob: Job? = null
    internal var dueStoryRefreshJob: Job? = null
    internal var ambientJob: Job? = null
    /**
     * Set when an ambient run is scheduled, together with ambientJob.
     */
    internal var activeAmbientExecution: AmbientExecutionIdentity? = null
    internal var dashboardRecoveryJob: Job? = null
    private var safeArea = WebSafeAreaSnapshot()
    /**
     * Starts as Background, so no foreground refresh or ambient line runs until onForeground
     * arrives.
     */
    private var lifecycle = WebLifecycleState.Background
    /**
     * Set under mutex but tested under commandMutex, which makes bootstrap run once for concurrent
     * first callers.
     */
    private var bootstrapped = false
    private val receipts = CommandReceiptCache()
    /**
     * Serializes bootstrap and whole command runs, including their network calls. It is always
     * taken before mutex and never inside it.
     */
    private val commandMutex = Mutex()
    /**
     * With no subscriber, emit drops the event. With subscribers, emit suspends only after 64
     * events are buffered.
     */
    private val eventFlow = MutableSharedFlow<WebAppRuntimeEvent>(extraBufferCapacity = 64)

    override val events: Flow<WebAppRuntimeEvent> = eventFlow.asSharedFlow()

    override suspend fun snapshot(): WebAppSnapshot {
        // The first call loads state from the gateway; later calls only read.
        commandMutex.withLock { if (!bootstrapped) bootstrap() }
        return mutex.withLock { snapshotFor(runtimeState) }
    }

    override suspend fun dispatch(command: BridgeProductCommand): WebAppSnapshot = commandMutex.withLock {
        if (!bootstrapped) bootstrap()
        // Default values are encoded, so a Feed sent without audioIndex and one with audioIndex 0
        // produce the same fingerprint and count as the same command.
        val fingerprint = BridgeCodec.json.encodeToString(BridgeProductCommand.serializer(), command)
        val receipt = mutex.withLock { receipts[command.commandId] }
        if (receipt != null) {
            // A reused id with another payload is a page fault, not a retry.
            if (receipt.fingerprint != fingerprint) throw failure("command_id_reused")
            // The stored snapshot is returned as it was, so its revision may be older than the
            // current state.
            return receipt.snapshot
        }
        val snapshot = try {
            execute(command)
        } catch (error: CancellationException) {
            // Cancellation and coded runtime failures pass through unchanged. Any other exception
            // becomes a retryable local_data failure carrying the current snapshot.
            throw error
        } catch (error: WebAppRuntimeException) {
            throw error
        } catch (_: Exception) {
            throw failure("local_data", retryable = true)
        }
        // Only successful runs leave a receipt, so a failed command can be sent again with the
        // same id.
        mutex.withLock { receipts[command.commandId] = CommandReceipt(fingerprint, snapshot) }
        snapshot
    }

    override fun updateSafeArea(safeArea: WebSafeAreaSnapshot) {
        scope.launch {
            val snapshot = mutex.withLock {
                // An unchanged safe area bumps no revision and emits nothing.
                if (this@ProductionWebAppRuntime.safeArea == safeArea) return@withLock null
                this@ProductionWebAppRuntime.safeArea = safeArea
                revisionSequence += 1
                snapshotFor(runtimeState)
            }
            if (snapshot != null) emitStateChanged(snapshot)
        }
    }

    override fun onForeground() {
        scope.launch { changeLifecycle(WebLifecycleState.Foreground) }
    }

    override fun onBackground() {
        scope.launch { changeLifecycle(WebLifecycleState.Background) }
    }

    /** Resolves a notification tap and focuses what it names; anything else stays on the dashboard. */
    internal suspend fun openNotificationDeepLink(extras: NotificationDeepLinkExtras) {
        // Makes sure the runtime is bootstrapped before the tap is resolved.
        snapshot()
        // Without a shown pet, such as while loading or when there is no pet, the tap is ignored.
        val petId = mutex.withLock { (runtimeState as? RuntimeState.Dashboard)?.uiState?.pet?.petId } ?: return
        when (val destination = gateway.resolveNotificationDeepLink(extras)) {
            NotificationDeepLinkDestination.Dashboard -> Unit
            is NotificationDeepLinkDestination.Story -> {
                // The focus is set first and the due story is refreshed after it, so the focused
                // story can arrive in the store. If the pet changed meanwhile, commit drops the
                // focus.
                commit(petId) { it.copy(focusedStoryId = destination.storyId) }
                startDueStoryRefresh(petId)
            }
            is NotificationDeepLinkDestination.Travel ->
                commit(petId) { it.copy(focusedTravelRequestKey = destination.requestKey) }
        }
    }

    override fun close() {
        // NonCancellable replaces the scope's job as parent, so the scope.cancel() that follows
        // cannot interrupt the gateway close. Setting closed first stops new commits and job
        // starts during it.
        scope.launch(NonCancellable) {
            mutex.withLock { closed = true }
            gateway.close()
        }.invokeOnCompletion { scope.cancel() }
    }

    internal fun snapshotFor(state: RuntimeState): WebAppSnapshot {
        // revision and safeArea come from the fields at call time, so the caller must hold mutex.
        val base = WebAppSnapshot(revision = revisionSequence, route = "loading", safeArea = safeArea)
        return when (state) {
            RuntimeState.Loading -> base
            RuntimeState.NoPet -> base.copy(route = "noPet", createQuestions = CreationQuestions)
            is RuntimeState.Unavailable -> base.copy(route = "unavailable", reply = state.code)
            is RuntimeState.Dashboard -> {
                // imageUrl is the projected local path held in state, not a URL from the pet's
                // media.
                val pet = state.uiState.pet
                base.copy(
                    route = "dashboard",
                    pet = WebAppSnapshot.Pet(
                        petId = pet.petId,
                        name = pet.name,
                        stageLabel = pet.stageLabel,
                        mood = pet.mood,
                        experience = pet.experience,
                        hunger = pet.hunger,
                        happiness = pet.happiness,
                        energy = pet.energy,
                        message = pet.message,
                        imageUrl = state.imageUrl,
                    ),
                    reply = state.uiState.reply?.text,
                    pendingOperations = state.pendingOperations,
                    petTapFeedback = state.petTapFeedback,
                    story = state.story,
                    focusedStoryId = state.focusedStoryId,
                    focusedTravelRequestKey = state.focusedTravelRequestKey,
                )
            }
        }
    }

    /**
     * Suspends only when a subscriber lags by more than the 64-event buffer.
     */
    internal suspend fun emitStateChanged(snapshot: WebAppSnapshot) {
        eventFlow.emit(
            WebAppRuntimeEvent(
                type = "stateChanged",
                payload = BridgeCodec.json.encodeToJsonElement(WebAppSnapshot.serializer(), snapshot),
            ),
        )
    }

    /**
     * The caller must hold mutex. The key is cleared only if it is still this run's key, so a
     * later ambient run or a reply that already cleared it is left alone.
     */
    internal fun clearAmbientUiLocked(identity: AmbientExecutionIdentity) {
        val dashboard = runtimeState as? RuntimeState.Dashboard ?: return
        if (dashboard.ambientRequestKey == identity.requestKey) {
            runtimeState = dashboard.copy(ambientRequestKey = null)
        }
    }

    private suspend fun bootstrap() {
        // Any non-cancellation exception from the gateway becomes LocalDataError, which shows the
        // unavailable route with "local_data".
        val result = try {
            gateway.bootstrap()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            WebRuntimeBootstrapResult.LocalDataError
        }
        val state = when (result) {
            is WebRuntimeBootstrapResult.Dashboard -> RuntimeState.Dashboard(
                uiState = DashboardUiState(pet = result.pet),
                firstSessionStage = result.firstSessionStage,
                pendingOperations = result.pendingOperations,
            )
            WebRuntimeBootstrapResult.NoPet -> RuntimeState.NoPet
            WebRuntimeBootstrapResult.LocalDataError -> RuntimeState.Unavailable("local_data")
        }
        // The new state replaces the old one whole, so earlier focus, story, reply and image
        // fields are dropped.
        val foregroundPetId = mutex.withLock {
            bootstrapped = true
            runtimeState = state
            revisionSequence += 1
            if (state is RuntimeState.Dashboard) {
                // The lambda reads the pet under mutex when it is called, so it must never run
                // while mutex is held; each refresh then uses the newest pet.
                eventStoryRuntime = gateway.authenticatedEventStoryGateway()?.let { stories ->
                    DurableEventStoryRuntime(stories) {
                        mutex.withLock { (runtimeState as? RuntimeState.Dashboard)?.uiState?.pet }
                    }
                }
                // Stored open operations resume polling right after load.
                if (state.pendingOperations.isNotEmpty()) startDashboardRecoveryLocked(state.uiState.pet.petId)
                // An image source of null in the fresh state means the pet image is always
                // projected after bootstrap.
                projectMediaLocked(state)
            }
            (state as? RuntimeState.Dashboard)?.uiState?.pet?.petId?.takeIf { lifecycle == WebLifecycleState.Foreground }
        }
        // A page that came up while the app was already in front gets the foreground refresh too.
        if (foregroundPetId != null) startForegroundRefresh(foregroundPetId)
    }

    private suspend fun execute(command: BridgeProductCommand): WebAppSnapshot {
        // Reads the state once. The gateway calls below use this pet, and commitCommand later
        // refuses the result if another pet is shown by then.
        val state = mutex.withLock { runtimeState }
        // Create is only accepted with no pet. From the dashboard it fails with pet_exists, and
        // while loading or unavailable it fails with no_pet.
        if (command is BridgeProductCommand.CreatePet && state == RuntimeState.NoPet) return createPet(command)
        val dashboard = state as? RuntimeState.Dashboard ?: throw failure("no_pet")
        val pet = dashboard.uiState.pet
        return when (command) {
            is BridgeProductCommand.PetTap -> when (val result = gateway.applyPetTap(pet)) {
                is WebPetTapMutationResult.Applied -> commitCommand(pet.petId) {
                    // rewarded is true only when happiness rose; for example, 70 to 75 gives true
                    // and 100 to 100 gives false. The command id doubles as the feedback's event
                    // id.
                    it.withPet(result.pet).copy(
                        petTapFeedback = WebPetTapFeedbackSnapshot(
                            eventId = command.commandId,
                            rewarded = result.pet.happiness > pet.happiness,
                            visibleMillis = PetTapFeedbackMillis,
                        ),
                    )
                }
                // Missing and Conflict map to pet_missing and retryable pet_changed; the same
                // mapping repeats for the other mutations below.
                WebPetTapMutationResult.Missing -> throw failure("pet_missing")
                WebPetTapMutationResult.Conflict -> throw failure("pet_changed", retryable = true)
                WebPetTapMutationResult.LocalDataError -> throw failure("local_data", retryable = true)
            }
            is BridgeProductCommand.Feed -> {
                // An unknown food key fails before any gateway call.
                val food = DashboardFood.entries.firstOrNull { it.key == command.food }
                    ?: throw failure("invalid_command")
                when (val result = gateway.applyFeed(command.commandId, food, command.audioIndex, pet)) {
                    is WebFeedMutationResult.Applied -> commitCommand(pet.petId) {
                        it.withPet(result.pet).withReply(command.commandId, result.reply)
                            .copy(firstSessionStage = result.firstSessionStage)
                    }
                    WebFeedMutationResult.Missing -> throw failure("pet_missing")
                    WebFeedMutationResult.Conflict -> throw failure("pet_changed", retryable = true)
                    WebFeedMutationResult.LocalDataError -> throw failure("local_data", retryable = true)
                }
            }
            is BridgeProductCommand.SendChat -> {
                // The command id is the chat's request key for reserve, execute and acknowledge.
                val request = PendingChatRequest(command.commandId, command.message)
                // The chat must be reserved as Accepted before it is executed; any other
                // reservation result stops with a coded failure.
                when (gateway.reserveChat(request, pet, dashboard.firstSessionStage)) {
                    WebChatReservationResult.Accepted -> Unit
                    WebChatReservationResult.Missing -> throw failure("pet_missing")
                    WebChatReservationResult.Conflict -> throw failure("pet_changed", retryable = true)
                    WebChatReservationResult.LocalDataError -> throw failure("local_data", retryable = true)
                }
                when (val result = gateway.executeChat(request, pet, dashboard.firstSessionStage)) {
                    is WebChatExecutionResult.Replied -> {
                        // Acknowledged only after a reply. A Failure result leaves the reservation
                        // unacknowledged.
                        gateway.acknowledgeChat(command.commandId)
                        commitCommand(pet.petId) {
                            it.withPet(result.pet).withReply(command.commandId, result.text)
                                .copy(firstSessionStage = result.firstSessionStage)
                        }
                    }
                    is WebChatExecutionResult.Failure -> throw failure("chat_failed", result.retryable)
                }
            }
            is BridgeProductCommand.RequestOutfit ->
                when (val result = gateway.reserveOutfit(PendingOutfitRequest(command.commandId, command.prompt), pet)) {
                    is WebOutfitReservationResult.Accepted -> acceptOperation(
                        result.pet,
                        WebPendingOperationSnapshot(result.request.requestKey, result.request.backendState.name.lowercase(), result.request.prompt),
                    )
                    is WebOutfitReservationResult.Busy -> throw failure("operation_busy")
                    is WebOutfitReservationResult.InsufficientExperience -> throw failure("insufficient_experience")
                    is WebOutfitReservationResult.Finished -> commitCommand(pet.petId) { it.withPet(result.pet) }
                    // Finished takes over the pet without adding a pending operation; Busy,
                    // experience and stage refusals are not retryable.
                    WebOutfitReservationResult.Conflict -> throw failure("pet_changed", retryable = true)
                    WebOutfitReservationResult.Missing -> throw failure("pet_missing")
                    WebOutfitReservationResult.WrongStage -> throw failure("wrong_stage")
                    WebOutfitReservationResult.LocalDataError -> throw failure("local_data", retryable = true)
                }
            is BridgeProductCommand.RequestTravel ->
                when (val result = gateway.reserveTravel(PendingTravelRequest(command.commandId, command.destination), pet)) {
                    is WebTravelReservationResult.Accepted -> acceptOperation(
                        result.pet,
                        WebPendingOperationSnapshot(result.request.requestKey, result.request.backendState.name.lowercase(), result.request.prompt),
                    )
                    is WebTravelReservationResult.Busy -> throw failure("operation_busy")
                    is WebTravelReservationResult.Finished -> commitCommand(pet.petId) {
                        // A finished travel gets the focus at once, so the page can offer its
                        // video.
                        it.withPet(result.pet).copy(focusedTravelRequestKey = result.result.requestKey)
                    }
                    WebTravelReservationResult.Conflict -> throw failure("pet_changed", retryable = true)
                    WebTravelReservationResult.Missing -> throw failure("pet_missing")
                    WebTravelReservationResult.WrongStage -> throw failure("wrong_stage")
                    WebTravelReservationResult.LocalDataError -> throw failure("local_data", retryable = true)
                }
            is BridgeProductCommand.ChooseStory -> {
                // Fails with stories_unavailable when bootstrap built no story runtime.
                val stories = mutex.withLock { eventStoryRuntime } ?: throw failure("stories_unavailable")
                // The command id becomes the choice's request key.
                val execution = ScheduledStoryExecution(command.story.storyId, command.commandId, command.story.choice)
                when (val result = stories.choose(execution)) {
                    is EventStoryResult.Success -> commitCommand(pet.petId) { it.withEventSnapshot(result.value) }
                    is EventStoryResult.Failure -> throw failure("story_choice_failed", retryable = true)
                }
            }
            is BridgeProductCommand.RefreshOperations ->
                when (val result = gateway.refreshDashboardOperations(pet.petId)) {
                    is WebDashboardOperationExecutionResult.Updated -> commitCommand(pet.petId) { it.withOperations(result) }
                    is WebDashboardOperationExecutionResult.Failure ->
                        throw failure("operations_unavailable", result.retryable)
                }
            is BridgeProductCommand.CreatePet -> throw failure("pet_exists")
            // Bootstrapping again shows the account's next pet, or no pet with its create flow.
            is BridgeProductCommand.DeletePet -> {
                // A false result from the gateway becomes a retryable local_data failure.
                if (!gateway.deletePet(pet.petId)) throw failure("local_data", retryable = true)
                // commandMutex is already held here, so bootstrap can be called directly; it
                // rebuilds state, the story runtime and recovery for whatever pet loads next.
                bootstrap()
                mutex.withLock { snapshotFor(runtimeState) }
            }
        }
    }

    /**
     * Runs a create the way the Compose screen does, with every answer given at once: each state is
     * stored before the backend is asked about it, and the finalized pet is bootstrapped into view.
     */
    private suspend fun createPet(command: BridgeProductCommand.CreatePet): WebAppSnapshot {
        // Needs exactly one valid option per question, in question order; for example, with three
        // questions, three valid answers pass, while two answers, four answers, or one answer
        // outside its options fail.
        val answered = command.answers.size == CreationQuestions.size &&
            CreationQuestions.zip(command.answers).all { (question, answer) -> answer in question.options }
        if (!answered) throw failure("invalid_command")
        // The pet id is chosen here on the device, before the backend sees it.
        val petId = "pet-${UUID.randomUUID()}"
        // The submitted generation carries the command id and only the first answer.
        val submitted = PendingPetGeneration(petId, command.commandId, command.answers.first())
        var state = CreatePetState(petId, command.commandId, command.answers, GenerationStatus.Running(submitted))
        while (true) {
            // Each state is persisted before the backend is asked about it, and the last Ready or
            // Failed state is also stored before the loop ends.
            if (gateway.persistCreate(state) != WebCreatePersistenceResult.Saved) throw failure("local_data", retryable = true)
            // The loop exits only after a non-Running state was persisted.
            val generation = (state.generation as? GenerationStatus.Running)?.generation ?: break
            val status = when (val result = gateway.generateCreate(generation)) {
                is PetGenerationExecutionResult.Running -> GenerationStatus.Running(result.generation)
                is PetGenerationExecutionResult.Ready -> GenerationStatus.Ready(generation, result.pet)
                is PetGenerationExecutionResult.Failed -> GenerationStatus.Failed(generation, result.failure)
                is PetGenerationExecutionResult.Interrupted -> throw failure("create_interrupted", retryable = true)
            }
            // Polls every 1.5 s while the backend still reports Running.
            if (status is GenerationStatus.Running) sleepMillis(CreateStepMillis)
            state = state.copy(generation = status)
        }
        if (state.generation is GenerationStatus.Failed) throw failure("create_failed", retryable = true)
        // Tells finalization whether the app is currently in front.
        val foreground = mutex.withLock { lifecycle == WebLifecycleState.Foreground }
        when (gateway.finalizeCreate(state, foregroundHandled = foreground)) {
            is WebCreateFinalizationResult.Finalized -> bootstrap()
            WebCreateFinalizationResult.NotReady, WebCreateFinalizationResult.LocalDataError ->
                throw failure("local_data", retryable = true)
        }
        return mutex.withLock { snapshotFor(runtimeState) }
    }

    private suspend fun acceptOperation(pet: PetDashboardState, operation: WebPendingOperationSnapshot): WebAppSnapshot {
        // A pending operation with the same request key is replaced and moved to the end; for
        // example, [a, b] plus b' becomes [a, b'].
        val snapshot = commitCommand(pet.petId) { dashboard ->
            dashboard.withPet(pet).copy(
                pendingOperations = dashboard.pendingOperations.filter { it.requestKey != operation.requestKey } + operation,
            )
        }
        // Starts polling after the commit. If polling is already running it is left alone.
        mutex.withLock { startDashboardRecoveryLocked(pet.petId) }
        return snapshot
    }

    private suspend fun commitCommand(
        petId: String,
        change: (RuntimeState.Dashboard) -> RuntimeState.Dashboard,
    ): WebAppSnapshot = commit(petId, change) ?: throw failure("pet_changed", retryable = true)

    /**
     * Applies a change to the dashboard of petId and publishes it; null when the runtime closed or
     * shows another pet by now.
     */
    private suspend fun commit(
        petId: String,
        change: (RuntimeState.Dashboard) -> RuntimeState.Dashboard,
    ): WebAppSnapshot? {
        val snapshot = mutex.withLock {
            val current = runtimeState as? RuntimeState.Dashboard ?: return@withLock null
            if (closed || current.uiState.pet.petId != petId) return@withLock null
            // change runs under mutex, so it must not suspend or lock anything.
            val updated = change(current)
            // An equal result bumps no revision, but the current snapshot is still emitted below.
            if (updated != current) {
                runtimeState = updated
                revisionSequence += 1
                projectMediaLocked(updated)
            }
            snapshotFor(runtimeState)
        }
        if (snapshot != null) emitStateChanged(snapshot)
        return snapshot
    }

    /**
     * Locks mutex to attach the current snapshot, so it must not be called while mutex is held.
     */
    private suspend fun failure(code: String, retryable: Boolean = false): WebAppRuntimeException =
        WebAppRuntimeException(code, retryable, mutex.withLock { snapshotFor(runtimeState) })

    private suspend fun changeLifecycle(state: WebLifecycleState) {
        val petId = mutex.withLock {
            // After close, no lifecycle change is applied or announced.
            if (closed) return
            lifecycle = state
            if (state == WebLifecycleState.Background) {
                // Work that only matters on screen stops; operation recovery keeps running.
                ambientJob?.cancel()
                // Cancels the running jobs; their NonCancellable finally blocks still clear their
                // fields.
                foregroundRefreshJob?.cancel()
            }
            (runtimeState as? RuntimeState.Dashboard)?.uiState?.pet?.petId
        }
        // Emitted even when the lifecycle did not change.
        eventFlow.emit(
            WebAppRuntimeEvent(
                type = "lifecycleChanged",
                payload = BridgeCodec.json.encodeToJsonElement(
                    WebLifecycleChangedPayload.serializer(),
                    WebLifecycleChangedPayload(state.wireValue),
                ),
            ),
        )
        if (state == WebLifecycleState.Foreground && petId != null) startForegroundRefresh(petId)
    }

    private suspend fun startForegroundRefresh(petId: String) {
        val job = mutex.withLock {
            // LAZY start means the job is stored in its field before it can run, so the job's own
            // cleanup always sees it stored.
            if (closed || foregroundRefreshJob?.isActive == true) return
            scope.launch(start = CoroutineStart.LAZY) { runForegroundRefresh(petId) }
                .also { foregroundRefreshJob = it }
        }
        job.start()
    }

    private suspend fun runForegroundRefresh(petId: String) {
        // Kept so the NonCancellable cleanup receives the job that ran.
        val self = currentJob()
        try {
            val result = gateway.refreshDashboardForForeground(petId)
            // Only a Refreshed result updates the pet. The due story and ambient line are
            // requested either way.
            if (result is WebDashboardForegroundRefreshResult.Refreshed) commit(petId) { it.withPet(result.pet) }
            startDueStoryRefresh(petId)
            scheduleAmbient(petId)
        } finally {
            withContext(NonCancellable) { clearForegroundRefreshJob(self) }
        }
    }

    private suspend fun startDueStoryRefresh(petId: String) {
        // Skipped when there is no story runtime, the runtime is closed, or a refresh is already
        // active.
        val job = mutex.withLock {
            val stories = eventStoryRuntime ?: return
            if (closed || dueStoryRefreshJob?.isActive == true) return
            scope.launch(start = CoroutineStart.LAZY) { runDueStoryRefreshJob(stories, petId) }
                .also { dueStoryRefreshJob = it }
        }
        job.start()
    }

    private suspend fun scheduleAmbient(petId: String) {
        // A fresh key per schedule keeps an older ambient run's state apart from a newer one.
        val identity = AmbientExecutionIdentity(petId, "ambient-${UUID.randomUUID()}")
        val job = mutex.withLock {
            // Ambient lines are only scheduled in the foreground and one at a time.
            if (closed || lifecycle != WebLifecycleState.Foreground || ambientJob?.isActive == true) return
            activeAmbientExecution = identity
            scope.launch(start = CoroutineStart.LAZY) { runAmbient(identity) }.also { ambientJob = it }
        }
        job.start()
    }

    private suspend fun runAmbient(identity: AmbientExecutionIdentity) {
        val self = currentJob()
        try {
            // Waits 45 s; going to the background cancels the job during this wait.
            sleepMillis(AmbientDelayMillis)
            val pet = mutex.withLock {
                val dashboard = runtimeState as? RuntimeState.Dashboard ?: return
                if (dashboard.uiState.pet.petId != identity.petId) return
                // The key is set before generation, so a reply the user asks for in the meantime
                // clears it through withReply.
                runtimeState = dashboard.copy(ambientRequestKey = identity.requestKey)
                dashboard.uiState.pet
            }
            // A failed generation or persistence ends the run silently.
            val generated = gateway.generateAmbientReply(identity.requestKey, pet)
                as? WebAmbientGenerationResult.Success ?: return
            val persisted = gateway.persistAmbientReply(pet, generated.result)
                as? WebAmbientPersistenceResult.Applied ?: return
            commit(identity.petId) { dashboard ->
                if (dashboard.ambientRequestKey != identity.requestKey) {
                    // The user got a reply meanwhile, so only the pet update is applied and the
                    // ambient text is dropped.
                    dashboard.withPet(persisted.pet)
                } else {
                    dashboard.withPet(persisted.pet).withReply(identity.requestKey, generated.result.text)
                }
            }
        } finally {
            withContext(NonCancellable) { clearAmbientScheduledJob(self, identity) }
        }
    }

    /**
     * The caller must hold mutex. Recovery is not cancelled by going to the background.
     */
    private fun startDashboardRecoveryLocked(petId: String) {
        if (closed || dashboardRecoveryJob?.isActive == true) return
        dashboardRecoveryJob = scope.launch {
            try {
                // Polls the stored operations until none is open or a failure says retrying is
                // useless.
                while (true) {
                    // The first poll comes 5 s after the start, then again every 5 s.
                    sleepMillis(RecoveryIntervalMillis)
                    when (val result = gateway.refreshDashboardOperations(petId)) {
                        is WebDashboardOperationExecutionResult.Updated -> {
                            commit(petId) { it.withOperations(result) }
                            // Stops once no operation is open.
                            if (result.pendingOperations.isEmpty()) break
                        }
                        is WebDashboardOperationExecutionResult.Failure -> if (!result.retryable) break
                    }
                }
            } finally {
                withContext(NonCancellable) { clearDashboardRecoveryJob() }
            }
        }
    }

    /** Publishes the pet's current image into the page's media registry when it changed. */
    private fun projectMediaLocked(dashboard: RuntimeState.Dashboard) {
        // Skips the work when there is no registry, the pet has no image URL, or the same source
        // was already projected.
        val registry = media ?: return
        val pet = dashboard.uiState.pet
        val source = petImageSource(pet) ?: return
        if (source == dashboard.imageSource) return
        // Publishing runs later on mediaDispatcher, after the caller's lock is released.
        scope.launch(mediaDispatcher) {
            val path = try {
                registry.publish(
                    PendingWebMedia(pet.petId, WebMediaOwnerScope.Pet, WebMediaKind.Image, source),
                    WebMediaProjectionPriority.Visible,
                )
            } catch (_: Exception) {
                // A failed publish keeps the previous image.
                return@launch
            }
            // The path is applied only if the pet still wants that same source, so a slower older
            // publish cannot overwrite a newer image.
            commit(pet.petId) { current ->
                if (petImageSource(current.uiState.pet) != source) current
                else current.copy(imageSource = source, imageUrl = path)
            }
        }
    }

    private fun petImageSource(pet: PetDashboardState): String? {
        val media = pet.generatedMedia
        // Prefers the mood image matching the pet's stage and mood, then the blink image, then the
        // first mood image of any kind.
        return media.moodImages.firstOrNull { it.stage == pet.stage && it.mood == pet.mood }?.url
            ?: media.blinkImageUrl
            ?: media.moodImages.firstOrNull()?.url
    }

    private suspend fun currentJob(): Job = kotlinx.coroutines.currentCoroutineContext().job

    /**
     * Times in milliseconds: tap feedback 1.6 s, ambient delay 45 s, recovery poll 5 s and create
     * poll 1.5 s.
     */
    private companion object {
        const val PetTapFeedbackMillis = 1_600L
        const val AmbientDelayMillis = 45_000L
        const val RecoveryIntervalMillis = 5_000L
        const val CreateStepMillis = 1_500L
    }
}
