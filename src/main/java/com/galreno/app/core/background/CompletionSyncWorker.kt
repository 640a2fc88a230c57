package com.galreno.app.core.background

import android.content.Context
import androidx.room.withTransaction
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.galreno.app.BuildConfig
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.LocalCompletionNotification
import com.galreno.app.core.database.LocalNotificationKind
import com.galreno.app.core.database.LocalPendingOutfit
import com.galreno.app.core.database.LocalPendingTravelVideo
import com.galreno.app.core.database.LocalScheduledStory
import com.galreno.app.core.database.LocalTravelVideoAsset
import com.galreno.app.core.database.PendingBackendState
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.network.AndroidFeatureApi
import com.galreno.app.core.network.DueStoryRequestDto
import com.galreno.app.core.network.FeatureApiResult
import com.galreno.app.core.network.toFeaturePetDto

/**
 * Polls the outfit and travel jobs the backend has accepted and the pets' due stories, stores what
 * finished together with its outbox notification, then delivers the outbox. Succeeds only when no
 * job or story is still under way and the dispatch completed.
 */
class CompletionSyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val background = authenticatedBackground(applicationContext) ?: return Result.retry()
        val ownerId = background.session.accountId
        val api = AndroidFeatureApi(
            httpClient = background.client,
            baseUrl = BuildConfig.BACKEND_BASE_URL,
            debug = BuildConfig.DEBUG,
        )
        val database = GalrenoDatabase.build(applicationContext)
        try {
            val repository = PetLocalRepository(database)
            val sync = Sync(api, database, repository, ownerId)
            val recovery = repository.loadOwnerRecovery(ownerId)
            // Jobs not submitted yet are left to the screen that reserved them.
            val outfits = recovery.pendingOutfits.filter { it.backendState == PendingBackendState.Submitted }
                .map { sync.outfit(it) }
            val travels = recovery.pendingTravels.filter { it.backendState == PendingBackendState.Submitted }
                .map { sync.travel(it) }
            val stories = recovery.petSnapshots.map { sync.story(it.pet) }
            val dispatch = CompletionNotificationDispatcher(
                permissionGranted = { notificationsAllowed(applicationContext) },
                unnotified = repository::getUnnotifiedNotifications,
                emitter = AndroidLocalNotificationEmitter(applicationContext),
                markSent = { owner, notification ->
                    repository.markNotificationSent(owner, notification, System.currentTimeMillis())
                },
                acknowledgeConsumedNotifications = ServerPushOutboxAcknowledger(background.client),
            ).dispatch(ownerId)
            val settled = (outfits + travels + stories).all { it }
            return if (settled && dispatch == CompletionNotificationDispatchResult.Complete) {
                Result.success()
            } else {
                Result.retry()
            }
        } finally {
            database.close()
        }
    }

    /**
     * Each step returns true once its job is settled (finished or failed, and stored), false while
     * the backend is still working or could not be asked.
     */
    private class Sync(
        private val api: AndroidFeatureApi,
        private val database: GalrenoDatabase,
        private val repository: PetLocalRepository,
        private val ownerId: String,
    ) {
        suspend fun outfit(outfit: LocalPendingOutfit): Boolean {
            val jobId = outfit.backendJobId ?: return false
            val job = (api.pollOutfit(jobId) as? FeatureApiResult.Success)?.value?.job ?: return false
            val now = System.currentTimeMillis()
            val asset = job.asset
            return when {
                job.state == "completed" && asset != null -> {
                    // The new look, its notification and the finished state are written together, so
                    // a crash in between replays the whole step.
                    database.withTransaction {
                        val snapshot = repository.getPetSnapshot(ownerId, outfit.petId)
                        if (snapshot != null) {
                            repository.replacePetSnapshot(
                                snapshot.copy(
                                    pet = snapshot.pet.copy(generatedMedia = api.media(asset)),
                                    updatedAtEpochMillis = now,
                                )
                            )
                            repository.enqueueNotification(
                                ownerId,
                                outfit.petId,
                                LocalCompletionNotification(
                                    kind = LocalNotificationKind.OutfitReady,
                                    stableKey = outfit.requestKey,
                                    title = "Новый образ готов",
                                    message = "Загляни к питомцу и посмотри результат.",
                                ),
                                now,
                            )
                        }
                        repository.dao.updatePendingOutfitBackend(
                            ownerId,
                            outfit.requestKey,
                            jobId,
                            PendingBackendState.Completed,
                            null,
                            outfit.preparedDisplayItem,
                        )
                    }
                    true
                }
                job.state == "failed" -> {
                    database.withTransaction {
                        repository.markOutfitFailed(ownerId, outfit.requestKey, job.errorCode)
                        repository.enqueueNotification(
                            ownerId,
                            outfit.petId,
                            manualGenerationFailedNotification(ManualGenerationKind.Outfit, outfit.requestKey),
                            now,
                        )
                    }
                    true
                }
                else -> false
            }
        }

        suspend fun travel(travel: LocalPendingTravelVideo): Boolean {
            val jobId = travel.backendJobId ?: return false
            val job = (api.pollTravel(jobId) as? FeatureApiResult.Success)?.value ?: return false
            val now = System.currentTimeMillis()
            val videoUrl = job.videoUrl
            return when {
                job.state == "completed" && videoUrl != null -> {
                    // The video is stored before its notification, so the outbox never points at a
                    // video that is not there; one the travel screen stored already was shown, so it is not announced.
                    database.withTransaction {
                        if (repository.saveTravelVideoAsset(
                            LocalTravelVideoAsset(
                                ownerId = ownerId,
                                petId = travel.petId,
                                requestKey = travel.requestKey,
                                backendJobId = jobId,
                                prompt = travel.prompt,
                                title = job.title,
                                scenario = job.scenario,
                                imageUrl = job.imageUrl?.let(api::resolveMediaUrl),
                                videoUrl = api.resolveMediaUrl(videoUrl),
                                completedAtEpochMillis = now,
                                consumedAtEpochMillis = null,
                                notifiedAtEpochMillis = null,
                            )
                        )) repository.enqueueNotification(
                            ownerId,
                            travel.petId,
                            LocalCompletionNotification(
                                kind = LocalNotificationKind.TravelReady,
                                stableKey = travel.requestKey,
                                title = "Я вернулся из путешествия",
                                message = "Открой моё новое видео.",
                                requestId = travel.requestKey,
                            ),
                            now,
                        )
                        repository.dao.updatePendingTravelBackend(
                            ownerId,
                            travel.requestKey,
                            jobId,
                            PendingBackendState.Completed,
                            null,
                        )
                    }
                    true
                }
                job.state == "failed" -> {
                    database.withTransaction {
                        repository.markTravelFailed(ownerId, travel.requestKey, job.errorCode)
                        repository.enqueueNotification(
                            ownerId,
                            travel.petId,
                            manualGenerationFailedNotification(ManualGenerationKind.Travel, travel.requestKey),
                            now,
                        )
                    }
                    true
                }
                else -> false
            }
        }

        /**
         * A due story is stored and announced through the stored-story notifications; a story the
         * backend is still writing keeps the sync coming back.
         */
        suspend fun story(pet: PetDashboardState): Boolean {
            val due = (api.dueStory(DueStoryRequestDto(pet.toFeaturePetDto())) as? FeatureApiResult.Success)?.value
                ?: return false
            due.story?.let { repository.saveScheduledStory(LocalScheduledStory(ownerId, api.story(it))) }
            return !due.pending
        }
    }
}
