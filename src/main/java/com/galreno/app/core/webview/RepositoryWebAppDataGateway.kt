/*
 * Serves the web front end's reads and writes for one owner's pets by combining
 * PetLocalRepository, the feature adapters and the feature service. Most pet commands first reload
 * the stored pet by the id the page sent. They answer Missing or Conflict instead of acting on a
 * pet that is gone or has changed look. Outfit and travel work runs in two steps: a reserve call
 * writes a pending row, then executeOutfit, executeTravel or refreshDashboardOperations submits
 * it. updatedOperations schedules the completion sync while any job stays open. Chat follows a
 * reserve, execute and acknowledge order, and most methods run inside storage so that exceptions
 * become fixed failure results while cancellation still propagates.
 */
package com.galreno.app.core.webview

import android.content.Context
import com.galreno.app.FeatureAdapterMode
import com.galreno.app.core.background.CompletionSyncScheduler
import com.galreno.app.core.background.petReadyNotification
import com.galreno.app.core.database.AccountPetLifecycle
import com.galreno.app.core.database.AccountStartupDestination
import com.galreno.app.core.database.DashboardOutfitReservationResult
import com.galreno.app.core.database.DashboardTravelReservationResult
import com.galreno.app.core.database.FirstSessionStage
import com.galreno.app.core.database.LocalPendingOutfit
import com.galreno.app.core.database.LocalPendingTravelVideo
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.PendingBackendState
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.database.dashboardCommandFingerprint
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.AndroidFeatureService
import com.galreno.app.core.security.NotificationDeepLinkDestination
import com.galreno.app.core.security.NotificationDeepLinkExtras
import com.galreno.app.core.security.TravelVideoShareLookupResult
import com.galreno.app.feature.create.CreatePetState
import com.galreno.app.feature.create.FeatureAdapterException
import com.galreno.app.feature.create.GenerationStatus
import com.galreno.app.feature.create.PendingPetGeneration
import com.galreno.app.feature.create.PetCreationStore
import com.galreno.app.feature.create.PetGenerationExecutionResult
import com.galreno.app.feature.create.PetGenerationExecutor
import com.galreno.app.feature.dashboard.DashboardAmbientResult
import com.galreno.app.feature.dashboard.DashboardFood
import com.galreno.app.feature.dashboard.PendingChatRequest
import com.galreno.app.feature.dashboard.PendingFeedRequest
import com.galreno.app.feature.dashboard.PendingOutfitRequest
import com.galreno.app.feature.dashboard.PendingTravelRequest
import com.galreno.app.feature.dashboard.PetTapRewardTaps
import com.galreno.app.feature.dashboard.dashboardAdapters
import com.galreno.app.feature.dashboard.keepsPendingChatForRetry
import com.galreno.app.feature.travel.RealTravelVideoAdapter
import com.galreno.app.feature.travel.ScheduledStoryChoiceResult
import com.galreno.app.feature.travel.ScheduledStoryCoordinator
import com.galreno.app.feature.travel.ScheduledStoryDueResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * The web front end's data over the same repository, adapters and feature service as the Compose
 * dashboard: the adapters come from dashboardAdapters in the given mode, pets are saved through
 * AccountPetLifecycle, and outfit and travel jobs are finished by the completion sync.
 */
internal class RepositoryWebAppDataGateway(
    private val context: Context,
    private val ownerId: String,
    private val repository: PetLocalRepository,
    private val api: AndroidFeatureService,
    private val media: WebMediaMaterializer,
    mode: FeatureAdapterMode = FeatureAdapterMode.RealBackend,
) : WebAppDataGateway {
    /**
     * Shared by bootstrap, the tap and ambient saves below, and the save callback handed to the
     * adapters, so those pet writes all go through the same save path for this owner.
     */
    private val lifecycle = AccountPetLifecycle(repository)
    /**
     * The trailing lambda gives the adapters a way to persist a pet for this owner; it returns
     * whatever lifecycle.save reports.
     */
    private val adapters = dashboardAdapters(mode, api, ownerId, repository) { lifecycle.save(ownerId, it) }
    /**
     * Built apart from the adapters above; executeTravel queues travel jobs through it.
     */
    private val travel = RealTravelVideoAdapter(ownerId, repository, api)
    /**
     * Used only by persistCreate and finalizeCreate.
     */
    private val creation = PetCreationStore(ownerId, repository, repository)
    /**
     * Used only by generateCreate, which has no storage wrapper, so exceptions from the generation
     * reach the caller.
     */
    private val generation = PetGenerationExecutor(api)
    /**
     * Backs the event story gateway's due check and choice handling.
     */
    private val stories = ScheduledStoryCoordinator(ownerId, repository, api)

    /**
     * A Dashboard start without a first-session record is treated as finished onboarding. This
     * call is not wrapped in storage, so exceptions from startup or pendingOperations reach the
     * caller.
     */
    override suspend fun bootstrap(): WebRuntimeBootstrapResult = when (val start = lifecycle.startup(ownerId)) {
        is AccountStartupDestination.Dashboard -> WebRuntimeBootstrapResult.Dashboard(
            pet = start.pet,
            firstSessionStage = start.firstSession?.stage ?: FirstSessionStage.Completed,
            pendingOperations = pendingOperations(start.pet.petId),
        )
        is AccountStartupDestination.Create -> WebRuntimeBootstrapResult.NoPet
        AccountStartupDestination.Failure -> WebRuntimeBootstrapResult.LocalDataError
    }

    /**
     * Passes the request straight to the executor with no error mapping.
     */
    override suspend fun generateCreate(request: PendingPetGeneration): PetGenerationExecutionResult =
        generation.execute(request)

    /**
     * A false from persist and a thrown exception both end as LocalDataError, so the caller cannot
     * tell them apart.
     */
    override suspend fun persistCreate(state: CreatePetState): WebCreatePersistenceResult = storage(
        WebCreatePersistenceResult.LocalDataError,
    ) {
        if (creation.persist(state)) WebCreatePersistenceResult.Saved else WebCreatePersistenceResult.LocalDataError
    }

    /** A create finished while the page was away also files its pet-ready notification. */
    override suspend fun finalizeCreate(
        state: CreatePetState,
        foregroundHandled: Boolean,
    ): WebCreateFinalizationResult = storage(WebCreateFinalizationResult.LocalDataError) {
        // Checked before any write, so finalize only runs once generation has reached Ready.
        if (state.generation !is GenerationStatus.Ready) return@storage WebCreateFinalizationResult.NotReady
        // A null from finalize is reported as a local data error, not as NotReady.
        val pet = creation.finalize(state) ?: return@storage WebCreateFinalizationResult.LocalDataError
        if (!foregroundHandled) {
            // Stamped with the current wall-clock time and built from the create's requestKey; it
            // is skipped when the page already showed the result itself.
            repository.enqueueNotification(ownerId, pet.petId, petReadyNotification(state.requestKey), System.currentTimeMillis())
        }
        WebCreateFinalizationResult.Finalized(pet)
    }

    /** Every PetTapRewardTaps-th tap adds 5 happiness (capped at 100), as on the Compose dashboard. */
    override suspend fun applyPetTap(expectedPet: PetDashboardState): WebPetTapMutationResult = storage(
        WebPetTapMutationResult.LocalDataError,
    ) {
        // The stored copy, not the page's copy, is the base for the new progress and happiness.
        val stored = storedPet(expectedPet) ?: return@storage WebPetTapMutationResult.Missing
        // An outfit change between the page render and this tap rejects the tap instead of
        // applying it to the new look.
        if (!sameLook(stored, expectedPet)) return@storage WebPetTapMutationResult.Conflict
        val taps = stored.petTapProgress + 1
        // Example: progress at PetTapRewardTaps - 1 and happiness 97 gives taps equal to the
        // threshold, so progress resets to 0 and happiness becomes 100, not 102.
        val tapped = if (taps >= PetTapRewardTaps) {
            stored.copy(petTapProgress = 0, happiness = (stored.happiness + 5).coerceAtMost(100))
        } else {
            stored.copy(petTapProgress = taps)
        }
        // A failed save is reported as Conflict, the same as a look mismatch.
        if (lifecycle.save(ownerId, tapped)) WebPetTapMutationResult.Applied(tapped) else WebPetTapMutationResult.Conflict
    }

    override suspend fun applyFeed(
        requestKey: String,
        food: DashboardFood,
        audioIndex: Int,
        expectedPet: PetDashboardState,
    ): WebFeedMutationResult = storage(WebFeedMutationResult.LocalDataError) {
        val stored = storedPet(expectedPet) ?: return@storage WebFeedMutationResult.Missing
        if (!sameLook(stored, expectedPet)) return@storage WebFeedMutationResult.Conflict
        // The reply is computed from the stored pet rather than the page's copy.
        val reply = adapters.feed.reply(PendingFeedRequest(requestKey, food, audioIndex), stored)
        // Read again after the adapter runs so Applied carries what storage now holds; a pet
        // removed in the meantime gives Missing.
        val fed = storedPet(expectedPet) ?: return@storage WebFeedMutationResult.Missing
        // The stage is read fresh because feeding can be part of the onboarding flow.
        WebFeedMutationResult.Applied(fed, reply, firstSessionStage(fed.petId))
    }

    /**
     * Stores the "chat-send" receipt the onboarding chat advance checks. A key already used is
     * accepted again only for the same pet and message.
     */
    override suspend fun reserveChat(
        request: PendingChatRequest,
        expectedPet: PetDashboardState,
        originFirstSessionStage: FirstSessionStage,
        queueAnchorRequestKey: String?,
        replacingQueuedRequestKey: String?,
    ): WebChatReservationResult = storage(WebChatReservationResult.LocalDataError) {
        val stored = storedPet(expectedPet) ?: return@storage WebChatReservationResult.Missing
        // Only the two onboarding chat stages are recorded as the origin; any other stage is
        // passed as null.
        val origin = originFirstSessionStage.takeIf { firstSessionChatStage(it) }
        // A true result means this key was newly reserved.
        if (repository.reserveDashboardChat(
                ownerId, stored.petId, request.requestKey, request.message, origin, System.currentTimeMillis(),
            )
        ) {
            return@storage WebChatReservationResult.Accepted
        }
        // On a false result, the existing receipt for the key decides between a harmless repeat
        // and a real clash.
        val receipt = repository.dao.getDashboardCommandReceipt(ownerId, request.requestKey)
        // A missing receipt, a different pet, or a different message fingerprint all give
        // Conflict.
        if (receipt != null && receipt.petId == stored.petId &&
            receipt.payloadFingerprint == dashboardCommandFingerprint("chat-send", request.message)
        ) {
            WebChatReservationResult.Accepted
        } else {
            WebChatReservationResult.Conflict
        }
    }

    /** The onboarding chat stage moves on only after the pet has replied. */
    override suspend fun executeChat(
        request: PendingChatRequest,
        expectedPet: PetDashboardState,
        expectedFirstSessionStage: FirstSessionStage,
    ): WebChatExecutionResult {
        // Failures of the adapter call become results; the page's pet is used as given, with no
        // reload.
        val result = try {
            adapters.chat.reply(request, expectedPet)
        } catch (error: CancellationException) {
            // Rethrown so coroutine cancellation is not turned into a chat failure.
            throw error
        } catch (error: FeatureAdapterException) {
            // Whether the pending chat is kept for retry depends on the adapter's failure.
            return WebChatExecutionResult.Failure(keepsPendingChatForRetry(error.failure))
        } catch (_: Exception) {
            // Any other exception is treated as retryable.
            return WebChatExecutionResult.Failure(retryable = true)
        }
        // The onboarding advance runs only after a successful reply, and only from a chat stage.
        if (firstSessionChatStage(expectedFirstSessionStage)) {
            repository.advanceDashboardChatFirstSession(
                ownerId, expectedPet.petId, request.requestKey, expectedFirstSessionStage, request.message,
                System.currentTimeMillis(),
            )
        }
        // The stage is read after the advance, so the page sees the moved-on stage in the same
        // response.
        return WebChatExecutionResult.Replied(result.text, result.updatedPet, firstSessionStage(expectedPet.petId))
    }

    /**
     * The result is true once the delete returns without throwing, and false on any exception.
     */
    override suspend fun acknowledgeChat(requestKey: String): Boolean = storage(false) {
        repository.deletePendingChat(ownerId, requestKey)
        true
    }

    override suspend fun generateAmbientReply(
        requestKey: String,
        expectedPet: PetDashboardState,
    ): WebAmbientGenerationResult {
        // In a mode without an ambient adapter this fails at once, without touching storage.
        val adapter = adapters.ambient ?: return WebAmbientGenerationResult.Failure
        return storage(WebAmbientGenerationResult.Failure) {
            // The reply is only generated here; the page must call persistAmbientReply to store
            // the updated pet.
            WebAmbientGenerationResult.Success(adapter.reply(requestKey = requestKey, pet = expectedPet))
        }
    }

    override suspend fun persistAmbientReply(
        expectedPet: PetDashboardState,
        result: DashboardAmbientResult,
    ): WebAmbientPersistenceResult = storage(WebAmbientPersistenceResult.LocalDataError) {
        // A failed save becomes Conflict, so the page can discard the ambient reply.
        if (lifecycle.save(ownerId, result.updatedPet)) {
            WebAmbientPersistenceResult.Applied(result.updatedPet)
        } else {
            WebAmbientPersistenceResult.Conflict
        }
    }

    override suspend fun reserveOutfit(
        request: PendingOutfitRequest,
        expectedPet: PetDashboardState,
    ): WebOutfitReservationResult = storage(WebOutfitReservationResult.LocalDataError) {
        // Each repository outcome maps to the matching web outcome; newlyAccepted is forwarded
        // unchanged, so the page can tell a fresh reservation from a repeated key.
        when (
            val reserved = repository.reserveDashboardOutfit(
                ownerId, expectedPet.petId, request.requestKey, request.prompt, System.currentTimeMillis(),
            )
        ) {
            is DashboardOutfitReservationResult.Accepted ->
                WebOutfitReservationResult.Accepted(reserved.pet, reserved.request, reserved.newlyAccepted)
            is DashboardOutfitReservationResult.Busy -> WebOutfitReservationResult.Busy(reserved.pet, reserved.request)
            is DashboardOutfitReservationResult.Finished -> WebOutfitReservationResult.Finished(reserved.pet)
            is DashboardOutfitReservationResult.InsufficientExperience ->
                WebOutfitReservationResult.InsufficientExperience(reserved.pet)
            DashboardOutfitReservationResult.WrongStage -> WebOutfitReservationResult.WrongStage
            DashboardOutfitReservationResult.Conflict -> WebOutfitReservationResult.Conflict
            DashboardOutfitReservationResult.Missing -> WebOutfitReservationResult.Missing
        }
    }

    override suspend fun reserveTravel(
        request: PendingTravelRequest,
        expectedPet: PetDashboardState,
    ): WebTravelReservationResult = storage(WebTravelReservationResult.LocalDataError) {
        // The travel destination is stored in the prompt field of the reservation.
        when (
            val reserved = repository.reserveDashboardTravel(
                ownerId = ownerId,
                petId = expectedPet.petId,
                requestKey = request.requestKey,
                prompt = request.destination,
                nowEpochMillis = System.currentTimeMillis(),
            )
        ) {
            is DashboardTravelReservationResult.Accepted ->
                WebTravelReservationResult.Accepted(reserved.pet, reserved.request, reserved.newlyAccepted)
            is DashboardTravelReservationResult.Busy -> WebTravelReservationResult.Busy(reserved.pet, reserved.request)
            is DashboardTravelReservationResult.Finished -> WebTravelReservationResult.Finished(reserved.pet, reserved.result)
            DashboardTravelReservationResult.WrongStage -> WebTravelReservationResult.WrongStage
            DashboardTravelReservationResult.Conflict -> WebTravelReservationResult.Conflict
            DashboardTravelReservationResult.Missing -> WebTravelReservationResult.Missing
        }
    }

    /**
     * Submits reserved outfit and travel jobs the backend has not accepted yet, and leaves polling
     * and applying the rest to the completion sync.
     */
    override suspend fun refreshDashboardOperations(petId: String): WebDashboardOperationExecutionResult =
        storage(WebDashboardOperationExecutionResult.Failure(retryable = true)) {
            // Outfit and travel rows come from one recovery load, so both filters see the same
            // moment.
            val recovery = repository.loadOwnerRecovery(ownerId)
            // A pet absent from the recovery snapshot makes the whole refresh a non-retryable
            // failure.
            val pet = recovery.petSnapshots.firstOrNull { it.pet.petId == petId }?.pet
                ?: return@storage WebDashboardOperationExecutionResult.Failure(retryable = false)
            // Only rows still Pending with no backend job id are submitted; Submitted rows are
            // left for the completion sync.
            recovery.pendingOutfits
                .filter { it.petId == petId && it.backendJobId == null && it.backendState == PendingBackendState.Pending }
                .forEach { executeOutfit(it, pet) }
            recovery.pendingTravels
                .filter { it.petId == petId && it.backendJobId == null && it.backendState == PendingBackendState.Pending }
                .forEach { executeTravel(it, pet) }
            // The returned snapshot is built after all submissions, so it shows their effect.
            updatedOperations(petId)
        }

    override suspend fun executeOutfit(
        request: LocalPendingOutfit,
        expectedPet: PetDashboardState,
    ): WebDashboardOperationExecutionResult = execution {
        // Exceptions from queueing are mapped by execution; on success the caller gets the fresh
        // pet and open jobs.
        adapters.outfit.queue(PendingOutfitRequest(request.requestKey, request.prompt), expectedPet)
        updatedOperations(expectedPet.petId)
    }

    override suspend fun executeTravel(
        request: LocalPendingTravelVideo,
        expectedPet: PetDashboardState,
    ): WebDashboardOperationExecutionResult = execution {
        // Queued through the separate travel adapter, then reported the same way as outfits.
        travel.queue(PendingTravelRequest(request.requestKey, request.prompt), expectedPet)
        updatedOperations(expectedPet.petId)
    }

    override suspend fun deletePet(petId: String): Boolean = storage(false) {
        // The result is true once the delete returns without throwing.
        repository.deletePetSnapshot(ownerId, petId)
        true
    }

    /** Applies the stat decay due since the pet was last seen. */
    override suspend fun refreshDashboardForForeground(petId: String): WebDashboardForegroundRefreshResult =
        storage(WebDashboardForegroundRefreshResult.LocalDataError) {
            // If decay yields nothing, the unchanged snapshot is used; Missing only when neither
            // finds the pet.
            val pet = repository.decayPetSnapshot(ownerId, petId)?.pet
                ?: repository.getPetSnapshot(ownerId, petId)?.pet
                ?: return@storage WebDashboardForegroundRefreshResult.Missing
            WebDashboardForegroundRefreshResult.Refreshed(pet)
        }

    /** A story or travel id opens only when one of the owner's pets has it stored. */
    override suspend fun resolveNotificationDeepLink(
        extras: NotificationDeepLinkExtras,
    ): NotificationDeepLinkDestination = storage(NotificationDeepLinkDestination.Dashboard) {
        // A rejected link always lands on the dashboard, whatever ids it carries.
        if (extras.rejected) return@storage NotificationDeepLinkDestination.Dashboard
        val petIds = repository.getPetSnapshots(ownerId).map { it.pet.petId }
        // The story id is checked before the travel key, so Story wins when both are present and
        // both match.
        extras.storyId?.let { storyId ->
            if (petIds.any { petId -> repository.observeScheduledStories(ownerId, petId).first().any { it.story.storyId == storyId } }) {
                return@storage NotificationDeepLinkDestination.Story(storyId)
            }
        }
        extras.travelRequestKey?.let { requestKey ->
            if (petIds.any { petId -> repository.observeTravelVideoAssets(ownerId, petId).first().any { it.requestKey == requestKey } }) {
                return@storage NotificationDeepLinkDestination.Travel(requestKey)
            }
        }
        // Ids that match none of the owner's pets fall back to the dashboard.
        NotificationDeepLinkDestination.Dashboard
    }

    /** A finished travel video of the owner is verified into the media cache, which FileProvider shares. */
    override suspend fun resolveTravelVideoShare(requestKey: String): TravelVideoShareLookupResult =
        storage(TravelVideoShareLookupResult.Invalid) {
            // Searches each of the owner's pets in turn and takes the first asset with this
            // request key.
            val asset = repository.getPetSnapshots(ownerId).firstNotNullOfOrNull { snapshot ->
                repository.observeTravelVideoAssets(ownerId, snapshot.pet.petId).first().firstOrNull { it.requestKey == requestKey }
            } ?: return@storage TravelVideoShareLookupResult.Invalid
            // Resolving the URL and materializing the file run on the IO dispatcher.
            val verified = withContext(Dispatchers.IO) {
                media.materialize(api.resolveMediaUrl(asset.videoUrl), WebMediaKind.Video)
            }
            // The file and MIME type come from the materialized result, not from the stored asset.
            TravelVideoShareLookupResult.Shareable(verified.file, verified.mimeType)
        }

    /** Event stories go through the same coordinator as the Compose story screen. */
    override fun authenticatedEventStoryGateway(): EventStoryGateway = object : EventStoryGateway {
        // A due-check Failure is reported as null; the other three outcomes map one to one.
        override suspend fun refreshDueStory(pet: PetDashboardState): DueStoryRefreshStatus? =
            when (stories.checkDue(pet)) {
                is ScheduledStoryDueResult.Saved -> DueStoryRefreshStatus.Saved
                ScheduledStoryDueResult.Pending -> DueStoryRefreshStatus.Pending
                ScheduledStoryDueResult.NotDue -> DueStoryRefreshStatus.NotDue
                is ScheduledStoryDueResult.Failure -> null
            }

        // The newest story with no selected choice, by createdAt; null when every story is
        // answered or none exist.
        override suspend fun openStory(petId: String): LocalScheduledStory? =
            repository.observeScheduledStories(ownerId, petId).first()
                .filter { it.selectedChoice == null }
                .maxByOrNull { it.story.createdAt }

        // The story is found by id across all of the owner's pets; null when none has it.
        override suspend fun choose(execution: ScheduledStoryExecution): LocalScheduledStory? {
            val story = repository.getPetSnapshots(ownerId).firstNotNullOfOrNull { snapshot ->
                repository.observeScheduledStories(ownerId, snapshot.pet.petId).first()
                    .firstOrNull { it.story.storyId == execution.storyId }
            } ?: return null
            // Any choice result other than Chosen also gives null.
            return (stories.choose(story, execution.choice) as? ScheduledStoryChoiceResult.Chosen)?.story
        }
    }

    override fun enqueueEventStoryCompletionSync() {
        // Queues the same completion sync used for outfit and travel jobs.
        CompletionSyncScheduler.enqueue(context)
    }

    private suspend fun updatedOperations(petId: String): WebDashboardOperationExecutionResult {
        // A pet that has disappeared after a job was queued gives a non-retryable failure.
        val pet = repository.getPetSnapshot(ownerId, petId)?.pet
            ?: return WebDashboardOperationExecutionResult.Failure(retryable = false)
        val pending = pendingOperations(petId)
        // The sync is scheduled only while open jobs remain.
        if (pending.isNotEmpty()) CompletionSyncScheduler.enqueue(context)
        // Request keys of the travel videos already stored for this pet.
        val videos = repository.observeTravelVideoAssets(ownerId, petId).first().map { it.requestKey }
        return WebDashboardOperationExecutionResult.Updated(pet, pending, videos)
    }

    /** The pet's outfit and travel jobs that are neither finished nor failed. */
    private suspend fun pendingOperations(petId: String): List<WebPendingOperationSnapshot> {
        val recovery = repository.loadOwnerRecovery(ownerId)
        // Pending and Submitted are the open states; all other states are excluded.
        val open = setOf(PendingBackendState.Pending, PendingBackendState.Submitted)
        val outfits = recovery.pendingOutfits.filter { it.petId == petId && it.backendState in open }
            .map { WebPendingOperationSnapshot(it.requestKey, it.backendState.name.lowercase(), it.prompt) }
        val travels = recovery.pendingTravels.filter { it.petId == petId && it.backendState in open }
            .map { WebPendingOperationSnapshot(it.requestKey, it.backendState.name.lowercase(), it.prompt) }
        // Outfits come first, then travels.
        return outfits + travels
    }

    private suspend fun storedPet(expected: PetDashboardState): PetDashboardState? =
        repository.getPetSnapshot(ownerId, expected.petId)?.pet

    private suspend fun firstSessionStage(petId: String): FirstSessionStage =
        repository.getFirstSession(ownerId, petId)?.stage ?: FirstSessionStage.Completed

    /** A new outfit changes the asset set: a command aimed at the old look is a conflict. */
    private fun sameLook(stored: PetDashboardState, expected: PetDashboardState): Boolean =
        stored.generatedMedia.assetSetId == expected.generatedMedia.assetSetId

    /**
     * The same check gates both the chat origin in reserveChat and the onboarding advance in
     * executeChat.
     */
    private fun firstSessionChatStage(stage: FirstSessionStage): Boolean =
        stage == FirstSessionStage.AwaitingChat || stage == FirstSessionStage.AwaitingChatFollowup

    private suspend fun execution(
        block: suspend () -> WebDashboardOperationExecutionResult,
    ): WebDashboardOperationExecutionResult = try {
        block()
    } catch (error: CancellationException) {
        throw error
    } catch (error: FeatureAdapterException) {
        WebDashboardOperationExecutionResult.Failure(keepsPendingChatForRetry(error.failure))
    } catch (_: Exception) {
        WebDashboardOperationExecutionResult.Failure(retryable = true)
    }

    /** Storage and adapter exceptions become the given result; cancellation still stops the caller. */
    private suspend fun <T> storage(onError: T, block: suspend () -> T): T = try {
        // Early return@storage values from the block pass straight through; only exceptions
        // replace them with onError.
        block()
    } catch (error: CancellationException) {
        throw error
    } catch (_: Exception) {
        onError
    }
}
