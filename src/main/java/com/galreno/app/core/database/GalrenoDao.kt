/*
 * Declares the local store's reads and writes, one group per table, each scoped to an owner and
 * usually to a pet or request key. Single getters return null when no row matches and list getters
 * an empty list. Int results are the number of rows an UPDATE or DELETE changed, and Long results
 * are the row id the insert reports. The observe functions return Flows that re-run their query
 * when their table changes; every other call suspends and runs once.
 */
package com.galreno.app.core.database

import kotlinx.coroutines.flow.Flow

/**
 * Every read and write of the local store. Each SQL statement names the table it touches and takes
 * its values as parameters; GalrenoDao_Impl runs them.
 */
internal interface GalrenoDao {
    /**
     * Returns null when the owner has no pet with this id; mood images come separately from
     * getMoodImages.
     */
    suspend fun getPet(ownerId: String, petId: String): PetSnapshotEntity?
    suspend fun getPets(ownerId: String): List<PetSnapshotEntity>
    /**
     * Writes the whole snapshot, inserting a new row or updating the existing one.
     */
    suspend fun upsertPet(entity: PetSnapshotEntity)
    /**
     * Returns the number of rows deleted, so 0 means no such pet was stored.
     */
    suspend fun deletePet(ownerId: String, petId: String): Int
    /**
     * Overwrites the four stats and the update time with absolute values, not deltas; returns 0
     * when the pet row is absent, so nothing is written and no row is created.
     */
    suspend fun updatePetProgress(
        ownerId: String,
        petId: String,
        experience: Int,
        hunger: Int,
        happiness: Int,
        energy: Int,
        updatedAt: Long,
    ): Int

    /**
     * Ordered by stage, then by mood text.
     */
    suspend fun getMoodImages(ownerId: String, petId: String): List<PetMoodImageEntity>
    suspend fun upsertMoodImages(entities: List<PetMoodImageEntity>)
    suspend fun deleteMoodImages(ownerId: String, petId: String)

    /**
     * Null means the pet has no onboarding row.
     */
    suspend fun getFirstSession(ownerId: String, petId: String): FirstSessionEntity?
    suspend fun getFirstSessions(ownerId: String): List<FirstSessionEntity>
    /**
     * Replaces every column of the row, unlike advanceFirstSession, which checks the current stage
     * first.
     */
    suspend fun upsertFirstSession(entity: FirstSessionEntity)
    /**
     * Returns the rows deleted; 0 when the pet had no session.
     */
    suspend fun deleteFirstSession(ownerId: String, petId: String): Int

    /** Moves the stage only while it still equals expectedStage; a null destination keeps the stored one. */
    suspend fun advanceFirstSession(
        ownerId: String,
        petId: String,
        expectedStage: String,
        nextStage: String,
        selectedDestination: String?,
        lastActionKey: String,
        updatedAt: Long,
    ): Int

    /**
     * Looks up a receipt by owner, pet and action key; firstSessionReplay uses it to replay a
     * repeated key or refuse one spent on another kind.
     */
    suspend fun getFirstSessionActionReceipt(ownerId: String, petId: String, actionKey: String): FirstSessionActionReceiptEntity?
    suspend fun insertFirstSessionActionReceipt(entity: FirstSessionActionReceiptEntity): Long
    suspend fun deleteFirstSessionActionReceipts(ownerId: String, petId: String)

    /**
     * Looked up by owner and request key, without the pet id.
     */
    suspend fun getDashboardCommandReceipt(ownerId: String, requestKey: String): DashboardCommandReceiptEntity?
    suspend fun insertDashboardCommandReceipt(entity: DashboardCommandReceiptEntity): Long
    /**
     * Deletes by pet, while lookups go by request key.
     */
    suspend fun deleteDashboardCommandReceipts(ownerId: String, petId: String)

    /**
     * A story receipt can be found by its receipt key or, through getStoryReceiptByPart, by travel
     * id and part key.
     */
    suspend fun getStoryReceipt(ownerId: String, receiptKey: String): AppliedStoryReceiptEntity?
    suspend fun getStoryReceiptByPart(ownerId: String, travelId: String, partKey: String): AppliedStoryReceiptEntity?
    suspend fun getStoryReceipts(ownerId: String): List<AppliedStoryReceiptEntity>
    /**
     * Returns the row id the insert reports.
     */
    suspend fun insertStoryReceipt(entity: AppliedStoryReceiptEntity): Long

    /**
     * Oldest recorded first.
     */
    suspend fun getUserMemories(ownerId: String, petId: String): List<UserMemoryEntity>
    suspend fun upsertUserMemory(entity: UserMemoryEntity)
    suspend fun deleteUserMemories(ownerId: String, petId: String)
    /**
     * Removes every memory of the pet whose normalized key matches, not just one.
     */
    suspend fun deleteUserMemoriesByKey(ownerId: String, petId: String, normalizedKey: String)
    /**
     * Sets the last-mentioned and update times to now and adds one to the mention count; nothing
     * changes for an unknown memory id.
     */
    suspend fun markUserMemoryMentioned(ownerId: String, petId: String, memoryId: String, now: Long)

    suspend fun getMemoryLearnings(ownerId: String, petId: String): List<MemoryLearningEntity>
    suspend fun upsertMemoryLearning(entity: MemoryLearningEntity)
    /**
     * Also writes now into the learning's last-seen time.
     */
    suspend fun updateMemoryLearningStatus(ownerId: String, petId: String, learningId: String, status: String, now: Long)

    suspend fun getPetMemoryState(ownerId: String, petId: String): PetMemoryStateEntity?
    suspend fun upsertPetMemoryState(entity: PetMemoryStateEntity)

    /**
     * Returns the row id the insert reports.
     */
    suspend fun insertPendingChat(entity: PendingChatEntity): Long
    /**
     * Looked up by owner and request key, across all of the owner's pets.
     */
    suspend fun getPendingChat(ownerId: String, requestKey: String): PendingChatEntity?
    suspend fun getPendingChats(ownerId: String): List<PendingChatEntity>
    /**
     * Replaces only the stored request payload; returns 0 for an unknown request key.
     */
    suspend fun updatePendingChatPayload(ownerId: String, requestKey: String, payloadJson: String): Int
    /**
     * Stores the response on the pending row instead of removing it; deletePendingChat removes it.
     */
    suspend fun completePendingChat(ownerId: String, requestKey: String, responseText: String, completedAt: Long): Int
    suspend fun deletePendingChat(ownerId: String, requestKey: String)

    suspend fun insertChatMessages(entities: List<ChatMessageEntity>)
    /**
     * Returns at most limit messages, newest first.
     */
    suspend fun getRecentChatMessages(ownerId: String, petId: String, limit: Int): List<ChatMessageEntity>
    suspend fun insertCompliment(entity: ComplimentLedgerEntity): Long
    suspend fun getCompliments(ownerId: String, petId: String): List<ComplimentLedgerEntity>
    suspend fun insertAppliedChatResponse(entity: AppliedChatResponseEntity): Long

    suspend fun getPendingOutfits(ownerId: String): List<PendingOutfitEntity>
    suspend fun insertPendingOutfit(entity: PendingOutfitEntity): Long
    /**
     * Null job id, error code or display item keep the stored value; the state is always written.
     */
    suspend fun updatePendingOutfitBackend(
        ownerId: String,
        requestKey: String,
        backendJobId: String?,
        backendState: PendingBackendState,
        backendErrorCode: String?,
        preparedDisplayItem: String?,
    ): Int
    suspend fun getPendingTravels(ownerId: String): List<PendingTravelVideoEntity>
    suspend fun insertPendingTravel(entity: PendingTravelVideoEntity): Long
    /**
     * Null job id or error code keep the stored value; the state is always written.
     */
    suspend fun updatePendingTravelBackend(
        ownerId: String,
        requestKey: String,
        backendJobId: String?,
        backendState: PendingBackendState,
        backendErrorCode: String?,
    ): Int
    suspend fun getPendingCreates(ownerId: String): List<PendingCreateGenerationEntity>
    suspend fun upsertPendingCreate(entity: PendingCreateGenerationEntity)
    suspend fun deletePendingCreate(ownerId: String, requestKey: String)

    suspend fun insertScheduledStory(entity: ScheduledStoryEntity): Long
    suspend fun upsertScheduledStory(entity: ScheduledStoryEntity)
    /**
     * Emits the pet's stories and emits again whenever scheduled_stories changes.
     */
    fun observeScheduledStories(ownerId: String, petId: String): Flow<List<ScheduledStoryEntity>>
    suspend fun getScheduledStories(ownerId: String, petId: String): List<ScheduledStoryEntity>
    /**
     * Stories with no notified time, across all of the owner's pets.
     */
    suspend fun getUnnotifiedScheduledStories(ownerId: String): List<ScheduledStoryEntity>
    /**
     * Only stamps a story not yet notified, so the first notified time is kept.
     */
    suspend fun markScheduledStoryNotified(ownerId: String, storyId: String, notifiedAt: Long)

    suspend fun insertTravelVideoAsset(entity: TravelVideoAssetEntity): Long
    fun observeTravelVideoAssets(ownerId: String, petId: String): Flow<List<TravelVideoAssetEntity>>
    suspend fun getTravelVideoAssets(ownerId: String, petId: String): List<TravelVideoAssetEntity>
    /**
     * Looked up by owner and request key, without the pet id.
     */
    suspend fun getTravelVideoAsset(ownerId: String, requestKey: String): TravelVideoAssetEntity?
    suspend fun markTravelVideoAssetConsumed(ownerId: String, requestKey: String, consumedAt: Long): Int
    /**
     * Only stamps an asset not yet notified, so the first time is kept.
     */
    suspend fun markTravelVideoAssetNotified(ownerId: String, requestKey: String, notifiedAt: Long)

    suspend fun insertProactiveNotification(entity: ProactiveNotificationEntity): Long
    suspend fun getUnnotifiedProactiveNotifications(ownerId: String): List<ProactiveNotificationEntity>
    suspend fun markProactiveNotificationNotified(ownerId: String, notificationId: String, notifiedAt: Long)

    suspend fun insertNotification(entity: NotificationOutboxEntity): Long
    suspend fun getUnnotifiedOutbox(ownerId: String): List<NotificationOutboxEntity>
    /**
     * Matches the outbox entry by kind and stable key, and only while it is still unnotified.
     */
    suspend fun markOutboxNotified(ownerId: String, kind: String, stableKey: String, notifiedAt: Long)

    /**
     * Emits null until a view is recorded for the pet, then the stored row after each change to
     * event_history_views.
     */
    fun observeEventHistoryView(ownerId: String, petId: String): Flow<EventHistoryViewEntity?>
    /**
     * Replaces the owner and pet row, so the last write wins even when its time is earlier.
     */
    suspend fun upsertEventHistoryView(entity: EventHistoryViewEntity)
}
