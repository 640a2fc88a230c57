/*
 * Keeps each owner's pets, onboarding progress, dashboard requests, chats, memories and
 * notifications in the Room database, and maps every row to a model with toModel and back with
 * toEntity. Reads that must agree with each other, and writes that touch several tables, run
 * inside database.withTransaction, so they commit together or roll back together on an exception.
 * Repeated requests are recognised by a request key. An insert that returns -1L, or a row that
 * already exists under the key, is treated as a replay instead of a new action. The writeSnapshot
 * helper is shared by every path that stores a whole pet, and pets and their mood images always
 * change together.
 */
package com.galreno.app.core.database

import androidx.room.withTransaction
import com.galreno.app.core.model.PetDashboardState
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

/**
 * The app's one door to the local store. Every member is scoped to an owner; writes that touch
 * several rows run in one transaction.
 */
class PetLocalRepository(
    private val database: GalrenoDatabase,
) : OwnerRecoveryStore, FirstSessionStore, PendingCreateStore, NotificationOutbox {
    /**
     * Internal so that extension functions in this module can call the DAO directly; those calls
     * run in a transaction only if the caller opens one.
     */
    internal val dao: GalrenoDao = database.galrenoDao()

    /**
     * Reading all seven collections in one transaction gives the caller a view in which, for
     * example, a pending create and the pet it produced cannot both appear half-written.
     */
    override suspend fun loadOwnerRecovery(ownerId: String): OwnerRecovery = database.withTransaction {
        OwnerRecovery(
            petSnapshots = getPetSnapshots(ownerId),
            pendingChats = dao.getPendingChats(ownerId).map { it.toModel() },
            pendingOutfits = dao.getPendingOutfits(ownerId).map { it.toModel() },
            pendingTravels = dao.getPendingTravels(ownerId).map { it.toModel() },
            storyReceipts = dao.getStoryReceipts(ownerId).map { it.toModel() },
            firstSessions = dao.getFirstSessions(ownerId).map { it.toModel() },
            pendingCreates = getPendingCreates(ownerId),
        )
    }

    /**
     * A snapshot whose asset set differs from the stored one is stale (an outfit changed the pet
     * meanwhile) and is refused. A pet not stored yet is written.
     */
    override suspend fun replacePetSnapshotIfAssetCurrent(snapshot: OwnedPetSnapshot): Boolean =
        database.withTransaction {
            // The stored row is read inside the same transaction that writes. No other write can
            // slip in between the asset-set comparison and the upsert.
            val stored = dao.getPet(snapshot.ownerId, snapshot.pet.petId)
            // Example: the stored asset set is "a1" and the snapshot carries "a2". The method
            // returns false and writes nothing. When the stored row is null, the comparison is
            // skipped and the pet is written.
            if (stored != null && stored.assetSetId != snapshot.pet.generatedMedia.assetSetId) {
                false
            } else {
                // The stored row goes into writeSnapshot, so toEntity can carry its values over
                // into the replacement.
                writeSnapshot(snapshot, stored)
                true
            }
        }

    /**
     * Unlike the method above, this one writes without comparing asset sets. It still reads the
     * current row first, for writeSnapshot.
     */
    suspend fun replacePetSnapshot(snapshot: OwnedPetSnapshot) {
        database.withTransaction { writeSnapshot(snapshot, dao.getPet(snapshot.ownerId, snapshot.pet.petId)) }
    }

    /**
     * Mood images live in their own table and are attached here. A missing pet row gives null
     * before any image query runs.
     */
    suspend fun getPetSnapshot(ownerId: String, petId: String): OwnedPetSnapshot? =
        dao.getPet(ownerId, petId)?.toModel(dao.getMoodImages(ownerId, petId))

    /**
     * This runs one mood-image query per pet, so the cost grows with the owner's pet count.
     */
    suspend fun getPetSnapshots(ownerId: String): List<OwnedPetSnapshot> =
        dao.getPets(ownerId).map { it.toModel(dao.getMoodImages(ownerId, it.petId)) }

    suspend fun deletePetSnapshot(ownerId: String, petId: String) {
        // Images go first and the pet second, in one transaction, so both are removed or neither
        // is.
        database.withTransaction {
            dao.deleteMoodImages(ownerId, petId)
            dao.deletePet(ownerId, petId)
        }
    }

    /**
     * Each stat loses one point per full decay interval since its own tick, down to 0; the tick
     * moves on by the intervals spent. Null when the pet is not stored, has died, or nothing is due.
     */
    suspend fun decayPetSnapshot(
        ownerId: String,
        petId: String,
        nowEpochMillis: Long = System.currentTimeMillis(),
    ): OwnedPetSnapshot? = database.withTransaction {
        // Calls for an unknown pet and for a dead pet both return null here, before any stat is
        // computed.
        val stored = dao.getPet(ownerId, petId) ?: return@withTransaction null
        if (stored.diedAtEpochMillis != null) return@withTransaction null
        val hunger = decayStat(stored.hunger, stored.hungerTickAtEpochMillis, nowEpochMillis)
        val happiness = decayStat(stored.happiness, stored.happinessTickAtEpochMillis, nowEpochMillis)
        val energy = decayStat(stored.energy, stored.energyTickAtEpochMillis, nowEpochMillis)
        val decayed = stored.copy(
            hunger = hunger.value,
            hungerTickAtEpochMillis = hunger.tickAtEpochMillis,
            happiness = happiness.value,
            happinessTickAtEpochMillis = happiness.tickAtEpochMillis,
            energy = energy.value,
            energyTickAtEpochMillis = energy.tickAtEpochMillis,
        )
        // Data-class equality compares every field. If no stat value and no tick moved, nothing is
        // written, and updatedAtEpochMillis is not bumped by a call that changed nothing.
        if (decayed == stored) return@withTransaction null
        // updatedAtEpochMillis is set only on this write, after the equality check, so it cannot
        // by itself make the rows differ.
        dao.upsertPet(decayed.copy(updatedAtEpochMillis = nowEpochMillis))
        // The pet is read back, so the result includes the mood images and exactly what was
        // stored.
        getPetSnapshot(ownerId, petId)
    }

    override suspend fun commitFirstSessionBatChoice(
        ownerId: String,
        petId: String,
        requestKey: String,
        recordedAt: Long,
    ): FirstSessionMutationResult = database.withTransaction {
        // The helper runs inside the transaction opened here, so its reads of the session and its
        // writes of receipts commit as one unit.
        commitFirstSessionBatChoiceTransaction(ownerId, petId, requestKey, recordedAt)
    }

    override suspend fun finishFirstSessionBat(
        ownerId: String,
        petId: String,
        finishKey: String,
        recordedAt: Long,
    ): FirstSessionMutationResult = database.withTransaction {
        // This is wrapped like the bat choice above: the finish key check and the stage write
        // happen in the same transaction.
        finishFirstSessionBatTransaction(ownerId, petId, finishKey, recordedAt)
    }

    override suspend fun getFirstSession(ownerId: String, petId: String): LocalFirstSession? =
        dao.getFirstSession(ownerId, petId)?.toModel()

    /** Moves onboarding from expected to next once per actionKey. */
    suspend fun advanceFirstSession(
        ownerId: String,
        petId: String,
        actionKey: String,
        selectedDestination: String?,
        expected: FirstSessionStage,
        next: FirstSessionStage,
        nowEpochMillis: Long,
    ): FirstSessionMutationResult = database.withTransaction {
        // The expected and next stages are passed through unchanged; all checking of the stage and
        // of actionKey happens in the transaction helper.
        advanceFirstSessionTransaction(ownerId, petId, actionKey, selectedDestination, expected, next, nowEpochMillis)
    }

    /** Advances the onboarding chat stage after the dashboard chat command reserved under requestKey. */
    suspend fun advanceDashboardChatFirstSession(
        ownerId: String,
        petId: String,
        requestKey: String,
        originFirstSessionStage: FirstSessionStage,
        message: String,
        nowEpochMillis: Long,
    ): FirstSessionMutationResult = database.withTransaction {
        // originFirstSessionStage is the stage recorded when the chat was reserved. The helper
        // compares it with the receipt stored under requestKey.
        advanceDashboardChatFirstSessionTransaction(ownerId, petId, requestKey, originFirstSessionStage, message, nowEpochMillis)
    }

    /** Feeds the pet during onboarding; the food decides the next stage. */
    suspend fun feedFirstSession(
        ownerId: String,
        petId: String,
        actionKey: String,
        food: String,
        nowEpochMillis: Long,
    ): FirstSessionMutationResult = database.withTransaction {
        // The food string goes to applyFirstSessionFood inside this transaction, so the receipt
        // for actionKey and the stage change commit together.
        applyFirstSessionFood(ownerId, petId, actionKey, food, nowEpochMillis)
    }

    /**
     * Records a dashboard command under its request key; false when the key was already used.
     * The onboarding chat advance checks a "chat-send" receipt against its message.
     */
    suspend fun reserveDashboardChat(
        ownerId: String,
        petId: String,
        requestKey: String,
        message: String,
        originFirstSessionStage: FirstSessionStage?,
        createdAtEpochMillis: Long,
    ): Boolean = dao.insertDashboardCommandReceipt(
        DashboardCommandReceiptEntity(
            ownerId = ownerId,
            petId = petId,
            requestKey = requestKey,
            commandType = "chat-send",
            payloadFingerprint = dashboardCommandFingerprint("chat-send", message),
            originFirstSessionStage = originFirstSessionStage?.storageValue,
            food = null,
            audioIndex = null,
            reply = null,
            explicitPortionsJson = null,
            autoAdvanceDelayMillis = null,
            createdAtEpochMillis = createdAtEpochMillis,
        ),
    ) != -1L

    /**
     * Accepts an outfit change and takes its experience cost, once per requestKey: a replay returns
     * the same request, or Finished once it is done. Refused while another outfit of the pet is
     * under way, during onboarding, or when the pet lacks the experience.
     */
    suspend fun reserveDashboardOutfit(
        ownerId: String,
        petId: String,
        requestKey: String,
        prompt: String,
        nowEpochMillis: Long,
    ): DashboardOutfitReservationResult = database.withTransaction {
        // The pet is checked before the request key. Once a pet is gone, even a replay of a known
        // key returns Missing.
        val pet = getPetSnapshot(ownerId, petId)?.pet ?: return@withTransaction DashboardOutfitReservationResult.Missing
        // Every outfit of the owner, not only of this pet, is loaded and filtered in memory. A key
        // reused on another pet is therefore found and reported as Conflict.
        val outfits = dao.getPendingOutfits(ownerId).map { it.toModel() }
        // The replay check comes before the busy check. Otherwise a retry of the outfit that is
        // itself running would be reported as Busy.
        outfits.firstOrNull { it.requestKey == requestKey }?.let { existing ->
            return@withTransaction when {
                // The prompt is compared after the same truncation used when storing. Example: a
                // 600-character prompt was stored as its first 500 characters, and replaying the
                // full 600 characters still matches.
                existing.petId != petId || existing.prompt != prompt.take(MaxPromptLength) ->
                    DashboardOutfitReservationResult.Conflict
                // Finished carries the pet as it is now. Any other backend state of the existing
                // request returns Accepted with newlyAccepted false.
                existing.backendState == PendingBackendState.Completed -> DashboardOutfitReservationResult.Finished(pet)
                else -> DashboardOutfitReservationResult.Accepted(pet, existing, newlyAccepted = false)
            }
        }
        // Only Pending or Submitted outfits of the same pet block a new one. Earlier outfits in
        // any other state do not.
        outfits.firstOrNull { it.petId == petId && it.backendState in ActiveBackendStates }?.let { running ->
            return@withTransaction DashboardOutfitReservationResult.Busy(pet, running)
        }
        val session = dao.getFirstSession(ownerId, petId)
        // A pet with no session row passes. Only a row whose stage is not Completed refuses the
        // request.
        if (session != null && session.stage != FirstSessionStage.Completed.storageValue) {
            return@withTransaction DashboardOutfitReservationResult.WrongStage
        }
        // Example: with an experience of 499 the request is refused; with 500 it is accepted and
        // the pet is left at 0.
        if (pet.experience < OutfitExperienceCost) {
            return@withTransaction DashboardOutfitReservationResult.InsufficientExperience(pet)
        }
        // baseAssetSetId records the asset set the outfit was requested against. localJobId is
        // fresh for each accepted request, even if the same prompt is sent again under a new key.
        val request = LocalPendingOutfit(
            ownerId = ownerId,
            petId = petId,
            requestKey = requestKey,
            localJobId = UUID.randomUUID().toString(),
            backendJobId = null,
            prompt = prompt.take(MaxPromptLength),
            baseAssetSetId = pet.generatedMedia.assetSetId,
            acceptedAtEpochMillis = nowEpochMillis,
            experienceCost = OutfitExperienceCost,
        )
        // check throws if the insert reports -1L. The exception rolls the whole transaction back,
        // so no experience is deducted for a request that was not stored.
        check(dao.insertPendingOutfit(request.toEntity()) != -1L)
        // Only experience changes; hunger, happiness and energy are written back as read. Example:
        // 1200 becomes 700. Anything other than exactly one updated row throws and rolls back the
        // inserted outfit.
        check(
            dao.updatePetProgress(
                ownerId, petId, pet.experience - OutfitExperienceCost, pet.hunger, pet.happiness, pet.energy, nowEpochMillis,
            ) == 1,
        )
        // The pet is read again, so the result shows the deducted experience instead of the value
        // read at the start.
        DashboardOutfitReservationResult.Accepted(checkNotNull(getPetSnapshot(ownerId, petId)).pet, request, newlyAccepted = true)
    }

    /** Records the backend job of an accepted outfit; false when no such outfit is stored. */
    suspend fun markOutfitSubmitted(ownerId: String, requestKey: String, backendJobId: String, displayItem: String): Boolean =
        dao.updatePendingOutfitBackend(ownerId, requestKey, backendJobId, PendingBackendState.Submitted, null, displayItem) == 1

    /** Marks the outfit failed and gives its experience cost back, once. */
    suspend fun markOutfitFailed(ownerId: String, requestKey: String, errorCode: String?) {
        database.withTransaction {
            // An unknown request key returns without any change.
            val outfit = dao.getPendingOutfits(ownerId).firstOrNull { it.requestKey == requestKey } ?: return@withTransaction
            // An early return for an outfit that is already Failed makes repeated calls refund the
            // cost only once.
            if (outfit.backendState == PendingBackendState.Failed) return@withTransaction
            // The backend job id and display item are passed as null and the error code is stored.
            // The pet's refund follows in the same transaction.
            dao.updatePendingOutfitBackend(ownerId, requestKey, null, PendingBackendState.Failed, errorCode, null)
            // The refund adds the stored cost back, for example 700 + 500 = 1200. The pet's own
            // updatedAtEpochMillis is written back unchanged. If the pet is gone, only the
            // outfit's state changes.
            dao.getPet(ownerId, outfit.petId)?.let { pet ->
                dao.updatePetProgress(
                    ownerId, pet.petId, pet.experience + outfit.experienceCost, pet.hunger, pet.happiness, pet.energy,
                    pet.updatedAtEpochMillis,
                )
            }
        }
    }

    /**
     * Accepts a travel request once per requestKey: a replay returns the same request, and a
     * finished one its video. Refused while another trip of the pet is under way or during
     * onboarding.
     */
    suspend fun reserveDashboardTravel(
        ownerId: String,
        petId: String,
        requestKey: String,
        prompt: String,
        nowEpochMillis: Long,
    ): DashboardTravelReservationResult = database.withTransaction {
        // As with outfits, a missing pet wins over every replay case.
        val pet = getPetSnapshot(ownerId, petId)?.pet ?: return@withTransaction DashboardTravelReservationResult.Missing
        // A stored video under this request key returns Finished at once. The pet and prompt are
        // not compared on this path, and the pending list is not read.
        dao.getTravelVideoAsset(ownerId, requestKey)?.let { asset ->
            return@withTransaction DashboardTravelReservationResult.Finished(pet, asset.toModel())
        }
        // The owner's whole travel list is read. A key reused for another pet or prompt is then
        // seen as Conflict.
        val travels = dao.getPendingTravels(ownerId).map { it.toModel() }
        travels.firstOrNull { it.requestKey == requestKey }?.let { existing ->
            return@withTransaction if (existing.petId == petId && existing.prompt == prompt.take(MaxPromptLength)) {
                DashboardTravelReservationResult.Accepted(pet, existing, newlyAccepted = false)
            } else {
                DashboardTravelReservationResult.Conflict
            }
        }
        // Only Pending and Submitted trips of this pet block a new one.
        travels.firstOrNull { it.petId == petId && it.backendState in ActiveBackendStates }?.let { running ->
            return@withTransaction DashboardTravelReservationResult.Busy(pet, running)
        }
        val session = dao.getFirstSession(ownerId, petId)
        // The same onboarding gate as for outfits applies: no session row, or a Completed one, is
        // required.
        if (session != null && session.stage != FirstSessionStage.Completed.storageValue) {
            return@withTransaction DashboardTravelReservationResult.WrongStage
        }
        // Travel has no experience cost, so the pet is not changed when a trip is accepted.
        val request = LocalPendingTravelVideo(
            ownerId = ownerId,
            petId = petId,
            requestKey = requestKey,
            localJobId = UUID.randomUUID().toString(),
            backendJobId = null,
            prompt = prompt.take(MaxPromptLength),
            acceptedAtEpochMillis = nowEpochMillis,
        )
        // A failed insert throws and rolls back. Nothing else was written in this transaction, so
        // that leaves the store unchanged.
        check(dao.insertPendingTravel(request.toEntity()) != -1L)
        // The pet read at the start is returned, since accepting a trip does not modify it.
        DashboardTravelReservationResult.Accepted(pet, request, newlyAccepted = true)
    }

    /** Records the backend job of an accepted trip; false when no such trip is stored. */
    suspend fun markTravelSubmitted(ownerId: String, requestKey: String, backendJobId: String): Boolean =
        dao.updatePendingTravelBackend(ownerId, requestKey, backendJobId, PendingBackendState.Submitted, null) == 1

    /**
     * This is a single update with no refund, so no transaction is needed. An unknown key matches
     * no row and changes nothing.
     */
    suspend fun markTravelFailed(ownerId: String, requestKey: String, errorCode: String?) {
        dao.updatePendingTravelBackend(ownerId, requestKey, null, PendingBackendState.Failed, errorCode)
    }

    /** Marks a travel video as watched; false when no video has that request key. */
    suspend fun markTravelVideoAssetConsumed(ownerId: String, requestKey: String, nowEpochMillis: Long): Boolean =
        dao.markTravelVideoAssetConsumed(ownerId, requestKey, nowEpochMillis) == 1

    /**
     * Rows are mapped one to one and keep the order the DAO returns.
     */
    override suspend fun getPendingCreates(ownerId: String): List<LocalPendingCreate> =
        dao.getPendingCreates(ownerId).map { it.toModel() }

    override suspend fun savePendingCreate(create: LocalPendingCreate) {
        // This is an upsert, so saving a create again writes over the stored row instead of
        // failing on it.
        dao.upsertPendingCreate(create.toEntity())
    }

    override suspend fun completePendingCreate(
        ownerId: String,
        requestKey: String,
        snapshot: OwnedPetSnapshot,
    ): Boolean = database.withTransaction {
        // Completion only proceeds while the pending create is still stored. A second completion
        // with the same key returns false and rewrites nothing.
        if (dao.getPendingCreates(ownerId).none { it.requestKey == requestKey }) return@withTransaction false
        writeSnapshot(snapshot, dao.getPet(ownerId, snapshot.pet.petId))
        // Onboarding for the new pet starts at AwaitingChat, timed with the snapshot's own
        // updatedAtEpochMillis rather than the current clock.
        dao.upsertFirstSession(
            FirstSessionEntity(
                ownerId = ownerId,
                petId = snapshot.pet.petId,
                stage = FirstSessionStage.AwaitingChat.storageValue,
                selectedDestination = null,
                lastActionKey = null,
                updatedAtEpochMillis = snapshot.updatedAtEpochMillis,
            ),
        )
        // The pending create is deleted last, inside the transaction. After a failure the store
        // holds either the pending create, or the pet with its session, never half of each.
        dao.deletePendingCreate(ownerId, requestKey)
        true
    }

    /**
     * The kind is stored by its enum name. markNotificationSent matches on that same name when it
     * marks the outbox row.
     */
    override suspend fun enqueueNotification(
        ownerId: String,
        petId: String,
        notification: LocalCompletionNotification,
        createdAtEpochMillis: Long,
    ): Boolean = dao.insertNotification(
        NotificationOutboxEntity(
            ownerId = ownerId,
            petId = petId,
            kind = notification.kind.name,
            stableKey = notification.stableKey,
            title = notification.title,
            body = notification.message,
            storyId = notification.storyId,
            travelRequestKey = notification.requestId,
            createdAtEpochMillis = createdAtEpochMillis,
            notifiedAtEpochMillis = null,
        ),
    ) != -1L

    /**
     * Every notification not shown yet, of one pet or (petId null) of all the owner's pets, oldest
     * first: queued outbox entries, stored stories and proactive messages. One entry per kind and
     * stable key.
     */
    suspend fun getUnnotifiedNotifications(ownerId: String, petId: String? = null): List<LocalCompletionNotification> =
        database.withTransaction {
            // Pet names are only used to build proactive messages. A proactive row whose pet is
            // not stored gets an empty name.
            val names = dao.getPets(ownerId).associate { it.petId to it.name }
            // Each source becomes a triple of pet id, time and notification, so the three sources
            // can be filtered by pet and sorted on one common time value.
            val outbox = dao.getUnnotifiedOutbox(ownerId).map { row ->
                Triple(row.petId, row.createdAtEpochMillis, row.toModel())
            }
            // Story times are ISO strings. One that fails to parse counts as 0, so it sorts before
            // everything else.
            val stories = dao.getUnnotifiedScheduledStories(ownerId).map { row ->
                Triple(row.petId, epochMillisOf(row.createdAt), row.toNotification())
            }
            // sortedBy is stable and distinctBy keeps the first match. When two sources yield the
            // same kind and key, the older one wins; on equal times the outbox entry beats the
            // story, and the story beats the proactive message.
            val proactive = dao.getUnnotifiedProactiveNotifications(ownerId).map { row ->
                Triple(row.petId, row.createdAtEpochMillis, row.toNotification(names[row.petId].orEmpty()))
            }
            (outbox + stories + proactive)
                .filter { petId == null || it.first == petId }
                .sortedBy { it.second }
                .map { it.third }
                .distinctBy { it.kind to it.stableKey }
        }

    /** Marks the notification and the story, travel video or message it announces as shown, once. */
    suspend fun markNotificationSent(
        ownerId: String,
        notification: LocalCompletionNotification,
        sentAtMillis: Long,
    ) {
        database.withTransaction {
            // The outbox is marked for every kind. A notification with no outbox row simply
            // matches no row here.
            dao.markOutboxNotified(ownerId, notification.kind.name, notification.stableKey, sentAtMillis)
            // The source row is marked next. Stories use storyId and travel videos use requestId,
            // each falling back to stableKey when that field is null; proactive messages use
            // stableKey. Other kinds only touch the outbox.
            when (notification.kind) {
                LocalNotificationKind.ScheduledStory -> dao.markScheduledStoryNotified(
                    ownerId,
                    notification.storyId ?: notification.stableKey,
                    sentAtMillis,
                )
                LocalNotificationKind.TravelReady -> dao.markTravelVideoAssetNotified(
                    ownerId,
                    notification.requestId ?: notification.stableKey,
                    sentAtMillis,
                )
                LocalNotificationKind.Proactive ->
                    dao.markProactiveNotificationNotified(ownerId, notification.stableKey, sentAtMillis)
                else -> Unit
            }
        }
    }

    /** Stores a new story; a story already stored keeps its choice and result. */
    suspend fun saveScheduledStory(story: LocalScheduledStory): Boolean =
        dao.insertScheduledStory(story.toEntity()) != -1L

    /** Writes the story's choice and result over the stored row, or stores it when absent. */
    suspend fun updateScheduledStory(story: LocalScheduledStory) {
        // This is an upsert, unlike saveScheduledStory, so a stored choice and result are replaced
        // by the ones given here.
        dao.upsertScheduledStory(story.toEntity())
    }

    /**
     * -1L means the asset was already stored, so a second delivery of the same video returns
     * false.
     */
    suspend fun saveTravelVideoAsset(asset: LocalTravelVideoAsset): Boolean =
        dao.insertTravelVideoAsset(asset.toEntity()) != -1L

    /**
     * Each emission from the DAO is mapped again in full, so every update of the rows yields a
     * fresh list of models.
     */
    fun observeScheduledStories(ownerId: String, petId: String): Flow<List<LocalScheduledStory>> =
        dao.observeScheduledStories(ownerId, petId).map { rows -> rows.map { it.toModel() } }

    /**
     * This maps the travel video rows the same way as the stories above: the whole list is rebuilt
     * on each emission.
     */
    fun observeTravelVideoAssets(ownerId: String, petId: String): Flow<List<LocalTravelVideoAsset>> =
        dao.observeTravelVideoAssets(ownerId, petId).map { rows -> rows.map { it.toModel() } }

    /** Null until the owner first viewed the pet's event history. */
    fun observeEventHistoryLastViewed(ownerId: String, petId: String): Flow<Long?> =
        flow {
            // The DAO flow is collected through LastViewedCollector, bound to this builder's
            // collector. Collection lasts until the caller stops collecting.
            dao.observeEventHistoryView(ownerId, petId).collect(LastViewedCollector(this))
        }

    suspend fun markEventHistoryViewed(accountId: String, petId: String, viewedAtEpochMillis: Long) {
        // Arguments are positional: account id, pet id, then view time. Upserting means the latest
        // view replaces the earlier one.
        dao.upsertEventHistoryView(EventHistoryViewEntity(accountId, petId, viewedAtEpochMillis))
    }

    suspend fun savePendingChat(chat: LocalPendingChat): Boolean {
        // The insert's result is ignored. Success is judged by reading back, so a chat already
        // stored under the same key also returns true.
        dao.insertPendingChat(chat.toEntity())
        return dao.getPendingChat(chat.ownerId, chat.requestKey) != null
    }

    suspend fun getPendingChat(ownerId: String, requestKey: String): LocalPendingChat? =
        dao.getPendingChat(ownerId, requestKey)?.toModel()

    /** Stores the payload to send and returns the row as read back; null when no such chat. */
    suspend fun storePendingChatPayload(ownerId: String, requestKey: String, payloadJson: String): LocalPendingChat? =
        database.withTransaction {
            // An unknown key updates nothing, and the read-back then gives null. Reading inside
            // the transaction returns exactly the row this update left.
            dao.updatePendingChatPayload(ownerId, requestKey, payloadJson)
            dao.getPendingChat(ownerId, requestKey)?.toModel()
        }

    suspend fun deletePendingChat(ownerId: String, requestKey: String) {
        dao.deletePendingChat(ownerId, requestKey)
    }

    /**
     * Applies a chat reply once per requestKey: stores both messages, adds the happiness change
     * (kept within 0..100), records the compliment and keeps the reply on the pending chat so a
     * retry replays it. Returns the pet as stored afterwards.
     */
    suspend fun applyChatResponse(
        ownerId: String,
        petId: String,
        requestKey: String,
        messages: List<LocalChatMessage>,
        happinessDelta: Int,
        complimentKey: String?,
        updatedAtEpochMillis: Long,
    ): PetDashboardState = database.withTransaction {
        // The applied-response row is the once-per-key guard. When the insert reports -1L,
        // everything below is skipped and only the current pet is returned, so a retry does not
        // add happiness twice.
        val applied = dao.insertAppliedChatResponse(
            AppliedChatResponseEntity(ownerId, petId, requestKey, happinessDelta, complimentKey, updatedAtEpochMillis),
        ) != -1L
        if (applied) {
            dao.insertChatMessages(messages.map { it.toEntity(ownerId, petId) })
            // A missing pet throws here. The exception rolls back the guard row and the messages
            // just inserted.
            val pet = checkNotNull(dao.getPet(ownerId, petId))
            // Examples: 95 + 10 is stored as 100, and 3 - 8 is stored as 0. Experience, hunger and
            // energy are written back unchanged.
            check(
                dao.updatePetProgress(
                    ownerId,
                    petId,
                    pet.experience,
                    pet.hunger,
                    (pet.happiness + happinessDelta).coerceIn(0, 100),
                    pet.energy,
                    updatedAtEpochMillis,
                ) == 1,
            )
            // The ledger key is trimmed, lowercased and cut to 160 characters, while the text
            // keeps up to 500 characters as given. For example, "  Good Boy " gets the key "good
            // boy".
            complimentKey?.let { key ->
                dao.insertCompliment(
                    ComplimentLedgerEntity(ownerId, petId, key.trim().lowercase().take(160), key.take(500), updatedAtEpochMillis),
                )
            }
            // The text of the last message whose role is not "user" is kept as the reply. With no
            // such message, the pending chat is left as it was.
            messages.lastOrNull { it.role != "user" }?.let { reply ->
                dao.completePendingChat(ownerId, requestKey, reply.text, updatedAtEpochMillis)
            }
        }
        // The pet is returned on both paths: freshly updated on the first call, and unchanged on a
        // replay.
        checkNotNull(getPetSnapshot(ownerId, petId)).pet
    }

    /** The last limit messages of the pet's chat, oldest first. */
    suspend fun recentChatMessages(ownerId: String, petId: String, limit: Int): List<LocalChatMessage> =
        dao.getRecentChatMessages(ownerId, petId, limit).asReversed().map { it.toModel() }

    /** Compliments the pet already received, oldest first. */
    suspend fun complimentHistory(ownerId: String, petId: String): List<String> =
        dao.getCompliments(ownerId, petId).map { it.complimentKey }

    suspend fun memoryState(ownerId: String, petId: String): LocalPetMemoryState {
        // With no state row, every timestamp, the summary and the profile come back null, and the
        // log defaults to "[]".
        val state = dao.getPetMemoryState(ownerId, petId)
        return LocalPetMemoryState(
            memories = dao.getUserMemories(ownerId, petId).map { it.toModel() },
            learnings = dao.getMemoryLearnings(ownerId, petId).map { it.toModel() },
            summary = state?.summary,
            userProfile = state?.userProfile,
            lastExtractionAtEpochMillis = state?.lastExtractionAtEpochMillis,
            lastConsolidationAtEpochMillis = state?.lastConsolidationAtEpochMillis,
            lastProactiveAtEpochMillis = state?.lastProactiveAtEpochMillis,
            proactiveLogJson = state?.proactiveLogJson ?: "[]",
        )
    }

    suspend fun markMemoriesMentioned(ownerId: String, petId: String, memoryIds: Set<String>, nowEpochMillis: Long) {
        database.withTransaction {
            // All ids are marked in one transaction, so either every mention is recorded or none
            // is. An empty set writes nothing.
            memoryIds.forEach { dao.markUserMemoryMentioned(ownerId, petId, it, nowEpochMillis) }
        }
    }

    /**
     * Stories the pet finished and trips it came back from, newest first, at most
     * MaxCharacterExperiences.
     */
    suspend fun recentCharacterExperiences(ownerId: String, petId: String): List<LocalCharacterExperience> {
        // Only stories with a result count. Their ISO createdAt goes through epochMillisOf, so an
        // unparseable time sorts last here.
        val stories = dao.getScheduledStories(ownerId, petId).mapNotNull { story ->
            story.resultText?.let { result ->
                LocalCharacterExperience(story.storyId, "story", story.title, result, epochMillisOf(story.createdAt))
            }
        }
        // Every stored travel video counts. A missing title or scenario falls back to the prompt.
        val trips = dao.getTravelVideoAssets(ownerId, petId).map { asset ->
            LocalCharacterExperience(
                asset.requestKey,
                "travel",
                asset.title ?: asset.prompt,
                asset.scenario ?: asset.prompt,
                asset.completedAtEpochMillis,
            )
        }
        // Example: 10 stories and 5 trips are sorted by time, newest first, and only the newest 12
        // are returned.
        return (stories + trips).sortedByDescending { it.occurredAtEpochMillis }.take(MaxCharacterExperiences)
    }

    /**
     * Stores a message the pet sent unprompted and records the send time in the memory state, so
     * the next one waits its turn.
     */
    suspend fun saveProactiveNotification(
        ownerId: String,
        petId: String,
        reply: String,
        memoryIds: Set<String>,
        createdAtEpochMillis: Long,
    ): Boolean = database.withTransaction {
        // Memory ids are stored as a JSON array of strings. The random notification id means each
        // call adds a new row.
        val saved = dao.insertProactiveNotification(
            ProactiveNotificationEntity(
                ownerId = ownerId,
                petId = petId,
                notificationId = UUID.randomUUID().toString(),
                reply = reply,
                memoryIdsJson = Json.encodeToString(JsonArray.serializer(), JsonArray(memoryIds.map(::JsonPrimitive))),
                createdAtEpochMillis = createdAtEpochMillis,
                notifiedAtEpochMillis = null,
            ),
        ) != -1L
        // The memory state changes only when the message was stored. All other fields are copied
        // from the current row, and a missing row is created with nulls and an empty log.
        if (saved) {
            val current = dao.getPetMemoryState(ownerId, petId)
            dao.upsertPetMemoryState(
                PetMemoryStateEntity(
                    ownerId = ownerId,
                    petId = petId,
                    summary = current?.summary,
                    userProfile = current?.userProfile,
                    lastExtractionAtEpochMillis = current?.lastExtractionAtEpochMillis,
                    lastConsolidationAtEpochMillis = current?.lastConsolidationAtEpochMillis,
                    lastProactiveAtEpochMillis = createdAtEpochMillis,
                    proactiveLogJson = current?.proactiveLogJson ?: "[]",
                    updatedAtEpochMillis = createdAtEpochMillis,
                ),
            )
        }
        // The result reports only whether the message row was inserted. The memory-state write has
        // no effect on it.
        saved
    }

    /** Writes the pet and its mood images, keeping the stored decay ticks. */
    private suspend fun writeSnapshot(snapshot: OwnedPetSnapshot, stored: PetSnapshotEntity?) {
        // Callers run this inside their transaction, so the pet and its images change together.
        dao.upsertPet(snapshot.toEntity(stored))
        // Old images are deleted before the new ones are inserted. Images missing from the new
        // snapshot therefore do not linger.
        dao.deleteMoodImages(snapshot.ownerId, snapshot.pet.petId)
        dao.upsertMoodImages(snapshot.pet.generatedMedia.moodImages.map { it.toEntity(snapshot.ownerId, snapshot.pet.petId) })
    }

    /**
     * Any string that Instant.parse rejects gives 0L rather than an exception.
     */
    private fun epochMillisOf(iso: String): Long = runCatching { Instant.parse(iso).toEpochMilli() }.getOrDefault(0L)

    private companion object {
        const val MaxCharacterExperiences: Int = 12
        // The same cut is applied when a prompt is stored and when a replay is compared with it,
        // so the two always agree.
        const val MaxPromptLength: Int = 500

        /** The experience an outfit change costs. */
        const val OutfitExperienceCost: Int = 500

        /** Backend states of a job still under way. */
        val ActiveBackendStates: Set<PendingBackendState> = setOf(PendingBackendState.Pending, PendingBackendState.Submitted)
    }
}
