/*
 * Implements GalrenoDao on Room's SQLite connection API: each method hands a small lambda to
 * performSuspending or createFlow, which supply the connection. One-off reads go through __list or
 * __single as read-only work outside a transaction. UPDATE and DELETE statements go through
 * __write, read-write inside a transaction, and inserts and upserts go through the per-table
 * adapters held as fields. __bind turns Kotlin arguments into positional parameters, and the
 * __read functions build one entity per result row by looking up columns by name. Flows from
 * createFlow re-run their query whenever a table they name changes.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Runs GalrenoDao against the database in Room's generated form: reads and writes go through
 * performSuspending (writes in a transaction), observed queries through createFlow, and every
 * insert or upsert through the table's adapter. Each statement binds its values as parameters.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class GalrenoDao_Impl(
  __db: RoomDatabase,
) : GalrenoDao {
  /**
   * The database every method opens its connection on; each call gets its own connection from
   * performSuspending or createFlow.
   */
  private val __db: RoomDatabase = __db

  /**
   * Converts PendingBackendState and the pending create stage to and from the text stored in their
   * columns, in both the UPDATE bindings and the readers.
   */
  private val __converters: DatabaseTypeConverters = DatabaseTypeConverters()

  /**
   * An EntityUpsertAdapter tries the insert first and runs the update adapter when the insert hits
   * a unique-key conflict, so one call covers both a new and an existing pet.
   */
  private val __upsertAdapterOfPetSnapshotEntity: EntityUpsertAdapter<PetSnapshotEntity> =
      EntityUpsertAdapter(PetSnapshotInsertAdapter(), PetSnapshotUpdateAdapter())

  private val __upsertAdapterOfPetMoodImageEntity: EntityUpsertAdapter<PetMoodImageEntity> =
      EntityUpsertAdapter(PetMoodImageInsertAdapter(), PetMoodImageUpdateAdapter())

  /**
   * Upserts write the whole session row; stage moves that must check the current stage go through
   * advanceFirstSession instead.
   */
  private val __upsertAdapterOfFirstSessionEntity: EntityUpsertAdapter<FirstSessionEntity> =
      EntityUpsertAdapter(FirstSessionInsertAdapter(), FirstSessionUpdateAdapter())

  /**
   * Action receipts are only ever inserted with insertAndReturnId; there is no update path for
   * them.
   */
  private val __insertAdapterOfFirstSessionActionReceiptEntity:
      EntityInsertAdapter<FirstSessionActionReceiptEntity> = FirstSessionActionReceiptInsertAdapter()

  /**
   * Dashboard command receipts are likewise insert-only.
   */
  private val __insertAdapterOfDashboardCommandReceiptEntity:
      EntityInsertAdapter<DashboardCommandReceiptEntity> = DashboardCommandReceiptInsertAdapter()

  private val __insertAdapterOfAppliedStoryReceiptEntity: EntityInsertAdapter<AppliedStoryReceiptEntity> =
      AppliedStoryReceiptInsertAdapter()

  private val __upsertAdapterOfUserMemoryEntity: EntityUpsertAdapter<UserMemoryEntity> =
      EntityUpsertAdapter(UserMemoryInsertAdapter(), UserMemoryUpdateAdapter())

  private val __upsertAdapterOfMemoryLearningEntity: EntityUpsertAdapter<MemoryLearningEntity> =
      EntityUpsertAdapter(MemoryLearningInsertAdapter(), MemoryLearningUpdateAdapter())

  private val __insertAdapterOfPetMemoryStateEntity: EntityInsertAdapter<PetMemoryStateEntity> =
      PetMemoryStateInsertAdapter()

  private val __insertAdapterOfPendingChatEntity: EntityInsertAdapter<PendingChatEntity> =
      PendingChatInsertAdapter()

  private val __insertAdapterOfChatMessageEntity: EntityInsertAdapter<ChatMessageEntity> =
      ChatMessageInsertAdapter()

  private val __insertAdapterOfComplimentLedgerEntity: EntityInsertAdapter<ComplimentLedgerEntity> =
      ComplimentLedgerInsertAdapter()

  private val __insertAdapterOfAppliedChatResponseEntity: EntityInsertAdapter<AppliedChatResponseEntity> =
      AppliedChatResponseInsertAdapter()

  private val __insertAdapterOfPendingCreateGenerationEntity:
      EntityInsertAdapter<PendingCreateGenerationEntity> = PendingCreateGenerationInsertAdapter()

  private val __insertAdapterOfPendingOutfitEntity: EntityInsertAdapter<PendingOutfitEntity> =
      PendingOutfitInsertAdapter()

  private val __insertAdapterOfPendingTravelVideoEntity: EntityInsertAdapter<PendingTravelVideoEntity> =
      PendingTravelVideoInsertAdapter()

  /**
   * Scheduled stories have both a plain insert adapter and the upsert pair below;
   * insertScheduledStory and upsertScheduledStory choose between them.
   */
  private val __insertAdapterOfScheduledStoryEntity: EntityInsertAdapter<ScheduledStoryEntity> =
      ScheduledStoryInsertAdapter()

  private val __upsertAdapterOfScheduledStoryEntity: EntityUpsertAdapter<ScheduledStoryEntity> =
      EntityUpsertAdapter(ScheduledStoryUpsertInsertAdapter(), ScheduledStoryUpdateAdapter())

  private val __insertAdapterOfTravelVideoAssetEntity: EntityInsertAdapter<TravelVideoAssetEntity> =
      TravelVideoAssetInsertAdapter()

  private val __insertAdapterOfProactiveNotificationEntity:
      EntityInsertAdapter<ProactiveNotificationEntity> = ProactiveNotificationInsertAdapter()

  private val __insertAdapterOfNotificationOutboxEntity: EntityInsertAdapter<NotificationOutboxEntity> =
      NotificationOutboxInsertAdapter()

  /**
   * This adapter's statement is INSERT OR REPLACE, which is what lets upsertEventHistoryView
   * overwrite an existing owner and pet row.
   */
  private val __insertAdapterOfEventHistoryViewEntity: EntityInsertAdapter<EventHistoryViewEntity> =
      EventHistoryViewInsertAdapter()

  /**
   * __single returns the first matching row, or null when the owner has no pet with this id.
   */
  public override suspend fun getPet(ownerId: String, petId: String): PetSnapshotEntity? = __single(
      "SELECT * FROM `pet_snapshots` WHERE `ownerId` = ? AND `petId` = ?", ownerId, petId,
  ) { __readPetSnapshotEntity(it) }

  /**
   * Most recently updated pet first, across all of the owner's pets.
   */
  public override suspend fun getPets(ownerId: String): List<PetSnapshotEntity> = __list(
      "SELECT * FROM `pet_snapshots` WHERE `ownerId` = ? ORDER BY `updatedAtEpochMillis` DESC", ownerId,
  ) { __readPetSnapshotEntity(it) }

  /**
   * Runs read-write inside a transaction, so the insert attempt and any fallback update commit
   * together.
   */
  public override suspend fun upsertPet(entity: PetSnapshotEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPetSnapshotEntity.upsert(_connection, entity)
  }

  /**
   * Returns the rows deleted, 0 when no pet matched.
   */
  public override suspend fun deletePet(ownerId: String, petId: String): Int = __write(
      "DELETE FROM `pet_snapshots` WHERE `ownerId` = ? AND `petId` = ?", ownerId, petId,
  )

  /**
   * Values are bound in placeholder order, the four stats and the time first and the owner and pet
   * last; reordering the arguments writes the wrong columns with no error. Returns 0 when the pet
   * row is absent, so the stats are dropped rather than inserted.
   */
  public override suspend fun updatePetProgress(
    ownerId: String,
    petId: String,
    experience: Int,
    hunger: Int,
    happiness: Int,
    energy: Int,
    updatedAt: Long,
  ): Int = __write(
      "UPDATE `pet_snapshots` SET `experience` = ?, `hunger` = ?, `happiness` = ?, `energy` = ?, " +
      "`updatedAtEpochMillis` = ? WHERE `ownerId` = ? AND `petId` = ?",
      experience, hunger, happiness, energy, updatedAt, ownerId, petId,
  )

  /**
   * Ordered by stage and then mood, so images come back grouped by stage.
   */
  public override suspend fun getMoodImages(ownerId: String, petId: String): List<PetMoodImageEntity> = __list(
      "SELECT * FROM `pet_mood_images` WHERE `ownerId` = ? AND `petId` = ? ORDER BY `stage`, `mood`", ownerId, petId,
  ) { __readPetMoodImageEntity(it) }

  /**
   * The whole list is upserted in one transaction, so an exception part way rolls back the entire
   * batch.
   */
  public override suspend fun upsertMoodImages(entities: List<PetMoodImageEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPetMoodImageEntity.upsert(_connection, entities)
  }

  public override suspend fun deleteMoodImages(ownerId: String, petId: String) {
    // The changed-row count from __write is not returned here.
    __write("DELETE FROM `pet_mood_images` WHERE `ownerId` = ? AND `petId` = ?", ownerId, petId)
  }

  /**
   * first_sessions is keyed by owner and pet, so at most one row can match.
   */
  public override suspend fun getFirstSession(ownerId: String, petId: String): FirstSessionEntity? = __single(
      "SELECT * FROM `first_sessions` WHERE `ownerId` = ? AND `petId` = ?", ownerId, petId,
  ) { __readFirstSessionEntity(it) }

  /**
   * No ORDER BY, so the order is whatever SQLite returns.
   */
  public override suspend fun getFirstSessions(ownerId: String): List<FirstSessionEntity> = __list(
      "SELECT * FROM `first_sessions` WHERE `ownerId` = ?", ownerId,
  ) { __readFirstSessionEntity(it) }

  public override suspend fun upsertFirstSession(entity: FirstSessionEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfFirstSessionEntity.upsert(_connection, entity)
  }

  public override suspend fun deleteFirstSession(ownerId: String, petId: String): Int = __write(
      "DELETE FROM `first_sessions` WHERE `ownerId` = ? AND `petId` = ?", ownerId, petId,
  )

  /**
   * A compare-and-set: the WHERE clause also requires the expected stage, so the write lands only
   * if nothing moved the stage since it was read. With the row at awaiting_travel, expected
   * awaiting_travel and next awaiting_completion_message return 1; repeating the same call finds
   * awaiting_completion_message and returns 0 without writing. COALESCE keeps the stored
   * destination when null is passed, so a step that picks no destination leaves the earlier choice
   * in place.
   */
  public override suspend fun advanceFirstSession(
    ownerId: String,
    petId: String,
    expectedStage: String,
    nextStage: String,
    selectedDestination: String?,
    lastActionKey: String,
    updatedAt: Long,
  ): Int = __write(
      "UPDATE `first_sessions` SET `stage` = ?, `selectedDestination` = COALESCE(?, `selectedDestination`), " +
      "`lastActionKey` = ?, `updatedAtEpochMillis` = ? WHERE `ownerId` = ? AND `petId` = ? AND `stage` = ?",
      nextStage, selectedDestination, lastActionKey, updatedAt, ownerId, petId, expectedStage,
  )

  /**
   * Matches the receipt table's full primary key, so at most one receipt comes back.
   */
  public override suspend fun getFirstSessionActionReceipt(
    ownerId: String,
    petId: String,
    actionKey: String,
  ): FirstSessionActionReceiptEntity? = __single(
      "SELECT * FROM `first_session_action_receipts` WHERE `ownerId` = ? AND `petId` = ? AND `actionKey` = ?",
      ownerId, petId, actionKey,
  ) { __readFirstSessionActionReceiptEntity(it) }

  /**
   * Returns the row id the insert adapter reports for the new receipt.
   */
  public override suspend fun insertFirstSessionActionReceipt(entity: FirstSessionActionReceiptEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFirstSessionActionReceiptEntity.insertAndReturnId(_connection, entity)
  }

  public override suspend fun deleteFirstSessionActionReceipts(ownerId: String, petId: String) {
    __write("DELETE FROM `first_session_action_receipts` WHERE `ownerId` = ? AND `petId` = ?", ownerId, petId)
  }

  /**
   * The lookup ignores the pet id, so a request key is matched across all of the owner's pets.
   */
  public override suspend fun getDashboardCommandReceipt(
    ownerId: String,
    requestKey: String,
  ): DashboardCommandReceiptEntity? = __single(
      "SELECT * FROM `dashboard_command_receipts` WHERE `ownerId` = ? AND `requestKey` = ?", ownerId, requestKey,
  ) { __readDashboardCommandReceiptEntity(it) }

  public override suspend fun insertDashboardCommandReceipt(entity: DashboardCommandReceiptEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDashboardCommandReceiptEntity.insertAndReturnId(_connection, entity)
  }

  /**
   * Deletes by pet, unlike the lookup above, which goes by owner and request key.
   */
  public override suspend fun deleteDashboardCommandReceipts(ownerId: String, petId: String) {
    __write("DELETE FROM `dashboard_command_receipts` WHERE `ownerId` = ? AND `petId` = ?", ownerId, petId)
  }

  /**
   * Looked up by owner and receipt key only.
   */
  public override suspend fun getStoryReceipt(ownerId: String, receiptKey: String): AppliedStoryReceiptEntity? =
      __single(
    "SELECT * FROM `applied_story_receipts` WHERE `ownerId` = ? AND `receiptKey` = ?", ownerId, receiptKey,
  ) { __readAppliedStoryReceiptEntity(it) }

  /**
   * Finds the receipt for one part of a travel, for a caller that knows the travel id and part key
   * but not the receipt key.
   */
  public override suspend fun getStoryReceiptByPart(
    ownerId: String,
    travelId: String,
    partKey: String,
  ): AppliedStoryReceiptEntity? = __single(
      "SELECT * FROM `applied_story_receipts` WHERE `ownerId` = ? AND `travelId` = ? AND `partKey` = ?",
      ownerId, travelId, partKey,
  ) { __readAppliedStoryReceiptEntity(it) }

  /**
   * Oldest applied first, across all of the owner's pets.
   */
  public override suspend fun getStoryReceipts(ownerId: String): List<AppliedStoryReceiptEntity> = __list(
      "SELECT * FROM `applied_story_receipts` WHERE `ownerId` = ? ORDER BY `appliedAtEpochMillis`", ownerId,
  ) { __readAppliedStoryReceiptEntity(it) }

  public override suspend fun insertStoryReceipt(entity: AppliedStoryReceiptEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAppliedStoryReceiptEntity.insertAndReturnId(_connection, entity)
  }

  /**
   * Oldest recorded first.
   */
  public override suspend fun getUserMemories(ownerId: String, petId: String): List<UserMemoryEntity> = __list(
      "SELECT * FROM `user_memories` WHERE `ownerId` = ? AND `petId` = ? ORDER BY `recordedAtEpochMillis`",
      ownerId, petId,
  ) { __readUserMemoryEntity(it) }

  /**
   * The insert attempt falls back to an update on a key conflict, inside one transaction.
   */
  public override suspend fun upsertUserMemory(entity: UserMemoryEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfUserMemoryEntity.upsert(_connection, entity)
  }

  /**
   * Removes all of the pet's memories in one statement.
   */
  public override suspend fun deleteUserMemories(ownerId: String, petId: String) {
    __write("DELETE FROM `user_memories` WHERE `ownerId` = ? AND `petId` = ?", ownerId, petId)
  }

  /**
   * Deletes every memory of the pet with this normalized key, however many there are.
   */
  public override suspend fun deleteUserMemoriesByKey(ownerId: String, petId: String, normalizedKey: String) {
    __write(
      "DELETE FROM `user_memories` WHERE `ownerId` = ? AND `petId` = ? AND `normalizedKey` = ?",
      ownerId, petId, normalizedKey,
    )
  }

  /**
   * now is bound twice, once for the mention time and once for the update time. The count is
   * raised in SQL rather than read and rewritten, so each call adds exactly one: a memory at 3
   * mentions becomes 4, and two calls make it 5.
   */
  public override suspend fun markUserMemoryMentioned(ownerId: String, petId: String, memoryId: String, now: Long) {
    __write(
      "UPDATE `user_memories` SET `lastMentionedAtEpochMillis` = ?, `mentionCount` = `mentionCount` + 1, " +
      "`updatedAtEpochMillis` = ? WHERE `ownerId` = ? AND `petId` = ? AND `memoryId` = ?",
      now, now, ownerId, petId, memoryId,
    )
  }

  /**
   * Oldest first by first-seen time.
   */
  public override suspend fun getMemoryLearnings(ownerId: String, petId: String): List<MemoryLearningEntity> =
      __list(
    "SELECT * FROM `memory_learnings` WHERE `ownerId` = ? AND `petId` = ? ORDER BY `firstSeenAtEpochMillis`",
    ownerId, petId,
  ) { __readMemoryLearningEntity(it) }

  public override suspend fun upsertMemoryLearning(entity: MemoryLearningEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfMemoryLearningEntity.upsert(_connection, entity)
  }

  /** The table has no update time, so the change time is written as the learning's last-seen time. */
  public override suspend fun updateMemoryLearningStatus(
    ownerId: String,
    petId: String,
    learningId: String,
    status: String,
    now: Long,
  ) {
    // Status and time are bound before the three keys to match the placeholder order; an unknown
    // learning id changes nothing.
    __write(
      "UPDATE `memory_learnings` SET `status` = ?, `lastSeenAtEpochMillis` = ? " +
      "WHERE `ownerId` = ? AND `petId` = ? AND `learningId` = ?",
      status, now, ownerId, petId, learningId,
    )
  }

  /**
   * Returns null until a memory state row is written for the pet.
   */
  public override suspend fun getPetMemoryState(ownerId: String, petId: String): PetMemoryStateEntity? = __single(
      "SELECT * FROM `pet_memory_state` WHERE `ownerId` = ? AND `petId` = ?", ownerId, petId,
  ) { __readPetMemoryStateEntity(it) }

  public override suspend fun upsertPetMemoryState(entity: PetMemoryStateEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPetMemoryStateEntity.insert(_connection, entity)
  }

  /**
   * Returns the row id the insert adapter reports for the new pending chat.
   */
  public override suspend fun insertPendingChat(entity: PendingChatEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPendingChatEntity.insertAndReturnId(_connection, entity)
  }

  /**
   * Looked up by owner and request key, regardless of pet.
   */
  public override suspend fun getPendingChat(ownerId: String, requestKey: String): PendingChatEntity? = __single(
      "SELECT * FROM `pending_chats` WHERE `ownerId` = ? AND `requestKey` = ?", ownerId, requestKey,
  ) { __readPendingChatEntity(it) }

  /**
   * The request key breaks ties between chats created in the same millisecond, so repeated reads
   * list them in the same order.
   */
  public override suspend fun getPendingChats(ownerId: String): List<PendingChatEntity> = __list(
      "SELECT * FROM `pending_chats` WHERE `ownerId` = ? ORDER BY `createdAtEpochMillis`, `requestKey`", ownerId,
  ) { __readPendingChatEntity(it) }

  /**
   * Only the payload JSON changes; returns 0 when the request key is unknown.
   */
  public override suspend fun updatePendingChatPayload(ownerId: String, requestKey: String, payloadJson: String): Int =
      __write(
    "UPDATE `pending_chats` SET `requestPayloadJson` = ? WHERE `ownerId` = ? AND `requestKey` = ?",
    payloadJson, ownerId, requestKey,
  )

  /**
   * Stores the response on the pending row, which stays until deletePendingChat; a second call
   * overwrites the earlier response and completion time.
   */
  public override suspend fun completePendingChat(
    ownerId: String,
    requestKey: String,
    responseText: String,
    completedAt: Long,
  ): Int = __write(
      "UPDATE `pending_chats` SET `responseText` = ?, `completedAtEpochMillis` = ? " +
      "WHERE `ownerId` = ? AND `requestKey` = ?",
      responseText, completedAt, ownerId, requestKey,
  )

  /**
   * Nothing happens when the request key is unknown.
   */
  public override suspend fun deletePendingChat(ownerId: String, requestKey: String) {
    __write("DELETE FROM `pending_chats` WHERE `ownerId` = ? AND `requestKey` = ?", ownerId, requestKey)
  }

  /**
   * All messages are inserted in one transaction, so either every one is stored or none is.
   */
  public override suspend fun insertChatMessages(entities: List<ChatMessageEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatMessageEntity.insert(_connection, entities)
  }

  /**
   * Newest first, with the message id breaking ties inside one millisecond; the limit is bound as
   * a number. With 50 stored messages and a limit of 20, the newest 20 come back newest first, so
   * a caller wanting chronological order must reverse them.
   */
  public override suspend fun getRecentChatMessages(
    ownerId: String,
    petId: String,
    limit: Int,
  ): List<ChatMessageEntity> = __list(
      "SELECT * FROM `chat_messages` WHERE `ownerId` = ? AND `petId` = ? " +
      "ORDER BY `createdAtEpochMillis` DESC, `messageId` DESC LIMIT ?",
      ownerId, petId, limit,
  ) { __readChatMessageEntity(it) }

  /**
   * Returns the row id the insert adapter reports.
   */
  public override suspend fun insertCompliment(entity: ComplimentLedgerEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfComplimentLedgerEntity.insertAndReturnId(_connection, entity)
  }

  /**
   * Oldest compliment first.
   */
  public override suspend fun getCompliments(ownerId: String, petId: String): List<ComplimentLedgerEntity> = __list(
      "SELECT * FROM `compliment_ledger` WHERE `ownerId` = ? AND `petId` = ? ORDER BY `createdAtEpochMillis`",
      ownerId, petId,
  ) { __readComplimentLedgerEntity(it) }

  /**
   * Returns the row id the insert adapter reports for the applied response.
   */
  public override suspend fun insertAppliedChatResponse(entity: AppliedChatResponseEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAppliedChatResponseEntity.insertAndReturnId(_connection, entity)
  }

  /**
   * Oldest accepted first, across all of the owner's pets.
   */
  public override suspend fun getPendingOutfits(ownerId: String): List<PendingOutfitEntity> = __list(
      "SELECT * FROM `pending_outfits` WHERE `ownerId` = ? ORDER BY `acceptedAtEpochMillis`", ownerId,
  ) { __readPendingOutfitEntity(it) }

  public override suspend fun insertPendingOutfit(entity: PendingOutfitEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPendingOutfitEntity.insertAndReturnId(_connection, entity)
  }

  /** Null job id, error code or display item keep the stored value. */
  public override suspend fun updatePendingOutfitBackend(
    ownerId: String,
    requestKey: String,
    backendJobId: String?,
    backendState: PendingBackendState,
    backendErrorCode: String?,
    preparedDisplayItem: String?,
  ): Int = __write(
      "UPDATE `pending_outfits` SET `backendJobId` = COALESCE(?, `backendJobId`), `backendState` = ?, " +
      "`backendErrorCode` = COALESCE(?, `backendErrorCode`), " +
      "`preparedDisplayItem` = COALESCE(?, `preparedDisplayItem`) WHERE `ownerId` = ? AND `requestKey` = ?",
      backendJobId, __converters.pendingBackendStateToStorage(backendState), backendErrorCode, preparedDisplayItem,
      ownerId, requestKey,
  )

  /**
   * Oldest accepted first, across all of the owner's pets.
   */
  public override suspend fun getPendingTravels(ownerId: String): List<PendingTravelVideoEntity> = __list(
      "SELECT * FROM `pending_travel_videos` WHERE `ownerId` = ? ORDER BY `acceptedAtEpochMillis`", ownerId,
  ) { __readPendingTravelVideoEntity(it) }

  public override suspend fun insertPendingTravel(entity: PendingTravelVideoEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPendingTravelVideoEntity.insertAndReturnId(_connection, entity)
  }

  /** Null job id or error code keep the stored value. */
  public override suspend fun updatePendingTravelBackend(
    ownerId: String,
    requestKey: String,
    backendJobId: String?,
    backendState: PendingBackendState,
    backendErrorCode: String?,
  ): Int = __write(
      "UPDATE `pending_travel_videos` SET `backendJobId` = COALESCE(?, `backendJobId`), `backendState` = ?, " +
      "`backendErrorCode` = COALESCE(?, `backendErrorCode`) WHERE `ownerId` = ? AND `requestKey` = ?",
      backendJobId, __converters.pendingBackendStateToStorage(backendState), backendErrorCode, ownerId, requestKey,
  )

  /**
   * Least recently updated first.
   */
  public override suspend fun getPendingCreates(ownerId: String): List<PendingCreateGenerationEntity> = __list(
      "SELECT * FROM `pending_create_generations` WHERE `ownerId` = ? ORDER BY `updatedAtEpochMillis`", ownerId,
  ) { __readPendingCreateGenerationEntity(it) }

  public override suspend fun upsertPendingCreate(entity: PendingCreateGenerationEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPendingCreateGenerationEntity.insert(_connection, entity)
  }

  /**
   * Nothing happens when the request key is unknown.
   */
  public override suspend fun deletePendingCreate(ownerId: String, requestKey: String) {
    __write("DELETE FROM `pending_create_generations` WHERE `ownerId` = ? AND `requestKey` = ?", ownerId, requestKey)
  }

  /**
   * Plain insert, separate from upsertScheduledStory, which falls back to an update on a key
   * conflict.
   */
  public override suspend fun insertScheduledStory(entity: ScheduledStoryEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfScheduledStoryEntity.insertAndReturnId(_connection, entity)
  }

  /**
   * The insert attempt falls back to an update when the story already exists, inside one
   * transaction.
   */
  public override suspend fun upsertScheduledStory(entity: ScheduledStoryEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfScheduledStoryEntity.upsert(_connection, entity)
  }

  /**
   * Not a suspend function: the flow runs the query when collected and again each time
   * scheduled_stories changes. createdAt is a text column, so rows are ordered by string
   * comparison of that text.
   */
  public override fun observeScheduledStories(ownerId: String, petId: String): Flow<List<ScheduledStoryEntity>> =
      createFlow(__db, false, arrayOf("scheduled_stories")) { _connection ->
    __query(
      _connection,
      "SELECT * FROM `scheduled_stories` WHERE `ownerId` = ? AND `petId` = ? ORDER BY `createdAt`",
      arrayOf(ownerId, petId),
    ) { __readScheduledStoryEntity(it) }
  }

  /**
   * The same query as the flow above, run once.
   */
  public override suspend fun getScheduledStories(ownerId: String, petId: String): List<ScheduledStoryEntity> =
      __list(
    "SELECT * FROM `scheduled_stories` WHERE `ownerId` = ? AND `petId` = ? ORDER BY `createdAt`", ownerId, petId,
  ) { __readScheduledStoryEntity(it) }

  /**
   * No ORDER BY, and every pet of the owner is included.
   */
  public override suspend fun getUnnotifiedScheduledStories(ownerId: String): List<ScheduledStoryEntity> = __list(
      "SELECT * FROM `scheduled_stories` WHERE `ownerId` = ? AND `notifiedAtEpochMillis` IS NULL", ownerId,
  ) { __readScheduledStoryEntity(it) }

  /**
   * The IS NULL guard keeps the first notified time: calling again with a later time changes no
   * row.
   */
  public override suspend fun markScheduledStoryNotified(ownerId: String, storyId: String, notifiedAt: Long) {
    __write(
      "UPDATE `scheduled_stories` SET `notifiedAtEpochMillis` = ? " +
      "WHERE `ownerId` = ? AND `storyId` = ? AND `notifiedAtEpochMillis` IS NULL",
      notifiedAt, ownerId, storyId,
    )
  }

  /**
   * Returns the row id the insert adapter reports.
   */
  public override suspend fun insertTravelVideoAsset(entity: TravelVideoAssetEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTravelVideoAssetEntity.insertAndReturnId(_connection, entity)
  }

  /**
   * Re-emits after every change to travel_video_assets; oldest completed first.
   */
  public override fun observeTravelVideoAssets(ownerId: String, petId: String): Flow<List<TravelVideoAssetEntity>> =
      createFlow(__db, false, arrayOf("travel_video_assets")) { _connection ->
    __query(
      _connection,
      "SELECT * FROM `travel_video_assets` WHERE `ownerId` = ? AND `petId` = ? ORDER BY `completedAtEpochMillis`",
      arrayOf(ownerId, petId),
    ) { __readTravelVideoAssetEntity(it) }
  }

  public override suspend fun getTravelVideoAssets(ownerId: String, petId: String): List<TravelVideoAssetEntity> =
      __list(
    "SELECT * FROM `travel_video_assets` WHERE `ownerId` = ? AND `petId` = ? ORDER BY `completedAtEpochMillis`",
    ownerId, petId,
  ) { __readTravelVideoAssetEntity(it) }

  /**
   * Matched by owner and request key, across pets.
   */
  public override suspend fun getTravelVideoAsset(ownerId: String, requestKey: String): TravelVideoAssetEntity? =
      __single(
    "SELECT * FROM `travel_video_assets` WHERE `ownerId` = ? AND `requestKey` = ?", ownerId, requestKey,
  ) { __readTravelVideoAssetEntity(it) }

  /**
   * COALESCE keeps an existing consumed time, so only the first call sets it. The WHERE clause
   * still matches the row on later calls, and SQLite counts it as changed, so a stored asset gives
   * a nonzero count every time and 0 comes back only for an unknown key.
   */
  public override suspend fun markTravelVideoAssetConsumed(ownerId: String, requestKey: String, consumedAt: Long): Int =
      __write(
    "UPDATE `travel_video_assets` SET `consumedAtEpochMillis` = COALESCE(`consumedAtEpochMillis`, ?) " +
    "WHERE `ownerId` = ? AND `requestKey` = ?",
    consumedAt, ownerId, requestKey,
  )

  /**
   * The IS NULL guard keeps the first notified time; later calls change no row.
   */
  public override suspend fun markTravelVideoAssetNotified(ownerId: String, requestKey: String, notifiedAt: Long) {
    __write(
      "UPDATE `travel_video_assets` SET `notifiedAtEpochMillis` = ? " +
      "WHERE `ownerId` = ? AND `requestKey` = ? AND `notifiedAtEpochMillis` IS NULL",
      notifiedAt, ownerId, requestKey,
    )
  }

  /**
   * Returns the row id the insert adapter reports.
   */
  public override suspend fun insertProactiveNotification(entity: ProactiveNotificationEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProactiveNotificationEntity.insertAndReturnId(_connection, entity)
  }

  /**
   * No ORDER BY, across all of the owner's pets.
   */
  public override suspend fun getUnnotifiedProactiveNotifications(ownerId: String): List<ProactiveNotificationEntity> =
      __list(
    "SELECT * FROM `proactive_notifications` WHERE `ownerId` = ? AND `notifiedAtEpochMillis` IS NULL", ownerId,
  ) { __readProactiveNotificationEntity(it) }

  /**
   * Only the first call stamps a time; later calls match no row.
   */
  public override suspend fun markProactiveNotificationNotified(
    ownerId: String,
    notificationId: String,
    notifiedAt: Long,
  ) {
    __write(
      "UPDATE `proactive_notifications` SET `notifiedAtEpochMillis` = ? " +
      "WHERE `ownerId` = ? AND `notificationId` = ? AND `notifiedAtEpochMillis` IS NULL",
      notifiedAt, ownerId, notificationId,
    )
  }

  public override suspend fun insertNotification(entity: NotificationOutboxEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNotificationOutboxEntity.insertAndReturnId(_connection, entity)
  }

  /**
   * Oldest first, across all of the owner's pets.
   */
  public override suspend fun getUnnotifiedOutbox(ownerId: String): List<NotificationOutboxEntity> = __list(
      "SELECT * FROM `notification_outbox` WHERE `ownerId` = ? AND `notifiedAtEpochMillis` IS NULL " +
      "ORDER BY `createdAtEpochMillis`",
      ownerId,
  ) { __readNotificationOutboxEntity(it) }

  /**
   * Matched on kind plus stable key, and only while not yet notified, so the first time sticks.
   */
  public override suspend fun markOutboxNotified(ownerId: String, kind: String, stableKey: String, notifiedAt: Long) {
    __write(
      "UPDATE `notification_outbox` SET `notifiedAtEpochMillis` = ? " +
      "WHERE `ownerId` = ? AND `kind` = ? AND `stableKey` = ? AND `notifiedAtEpochMillis` IS NULL",
      notifiedAt, ownerId, kind, stableKey,
    )
  }

  /**
   * Emits the owner and pet row, or null when none exists, and re-runs the query after every
   * change to event_history_views, including writes for other pets.
   */
  public override fun observeEventHistoryView(ownerId: String, petId: String): Flow<EventHistoryViewEntity?> =
      createFlow(__db, false, arrayOf("event_history_views")) { _connection ->
    __query(
      _connection,
      "SELECT * FROM `event_history_views` WHERE `ownerId` = ? AND `petId` = ?",
      arrayOf(ownerId, petId),
    ) { __readEventHistoryViewEntity(it) }.firstOrNull()
  }

  /**
   * Goes through the INSERT OR REPLACE adapter, so an existing row for the same owner and pet is
   * replaced, even by an earlier time.
   */
  public override suspend fun upsertEventHistoryView(entity: EventHistoryViewEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEventHistoryViewEntity.insert(_connection, entity)
  }

  /** Binds each argument by its type: text, whole numbers, or NULL. */
  private fun __bind(_stmt: SQLiteStatement, _args: Array<out Any?>) {
    // SQLite parameters are 1-based, hence index plus one: the first argument fills the first
    // placeholder.
    _args.forEachIndexed { _index, _arg ->
      when (_arg) {
        // A null binds SQL NULL, which the COALESCE updates treat as keeping the stored value.
        null -> _stmt.bindNull(_index + 1)
        is String -> _stmt.bindText(_index + 1, _arg)
        is Int -> _stmt.bindLong(_index + 1, _arg.toLong())
        is Long -> _stmt.bindLong(_index + 1, _arg)
        else -> throw IllegalArgumentException("unsupported argument type")
      }
    }
  }

  /**
   * Prepares, binds and steps the statement on the given connection, collecting one value per row.
   * The finally block closes the statement even when binding or a reader throws. Callers supply
   * the connection, so the same helper serves both performSuspending and createFlow.
   */
  private fun <T> __query(
    _connection: SQLiteConnection,
    _sql: String,
    _args: Array<out Any?>,
    _read: (SQLiteStatement) -> T,
  ): List<T> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      __bind(_stmt, _args)
      val _result: MutableList<T> = mutableListOf()
      // step returns false after the last row, so a query matching nothing yields an empty list.
      while (_stmt.step()) {
        _result.add(_read(_stmt))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * getColumnIndexOrThrow finds the column by name, so readers do not depend on the column order
   * of SELECT *; a missing column throws.
   */
  private fun __text(_stmt: SQLiteStatement, _column: String): String =
      _stmt.getText(getColumnIndexOrThrow(_stmt, _column))

  /**
   * Checks isNull first so a NULL column becomes Kotlin null.
   */
  private fun __textOrNull(_stmt: SQLiteStatement, _column: String): String? =
      getColumnIndexOrThrow(_stmt, _column).let { _i -> if (_stmt.isNull(_i)) null else _stmt.getText(_i) }

  /**
   * Int fields are read through this and narrowed with toInt by the readers.
   */
  private fun __long(_stmt: SQLiteStatement, _column: String): Long =
      _stmt.getLong(getColumnIndexOrThrow(_stmt, _column))

  private fun __longOrNull(_stmt: SQLiteStatement, _column: String): Long? =
      getColumnIndexOrThrow(_stmt, _column).let { _i -> if (_stmt.isNull(_i)) null else _stmt.getLong(_i) }

  /**
   * One-off read: read-only and outside a transaction.
   */
  private suspend fun <T> __list(_sql: String, vararg _args: Any?, _read: (SQLiteStatement) -> T): List<T> =
      performSuspending(__db, true, false) { _connection -> __query(_connection, _sql, _args, _read) }

  /**
   * Reads every matching row and keeps the first; the queries carry no LIMIT, so if several rows
   * match, the first in query order wins.
   */
  private suspend fun <T> __single(_sql: String, vararg _args: Any?, _read: (SQLiteStatement) -> T): T? =
      __list(_sql, *_args, _read = _read).firstOrNull()

  /** Runs one UPDATE or DELETE and returns the number of rows it changed. */
  private suspend fun __write(_sql: String, vararg _args: Any?): Int =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      __bind(_stmt, _args)
      // An UPDATE or DELETE returns no rows, so a single step runs it to completion.
      _stmt.step()
      // SQLite's change count for the last statement on this connection, read before the statement
      // closes; for an UPDATE it counts every row the WHERE matched, even if the new values equal
      // the old ones.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * The four stat deltas are stored as integers and narrowed to Int.
   */
  private fun __readAppliedStoryReceiptEntity(_stmt: SQLiteStatement): AppliedStoryReceiptEntity {
    return AppliedStoryReceiptEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      receiptKey = __text(_stmt, "receiptKey"),
      travelId = __text(_stmt, "travelId"),
      partKey = __text(_stmt, "partKey"),
      experienceDelta = __long(_stmt, "experienceDelta").toInt(),
      hungerDelta = __long(_stmt, "hungerDelta").toInt(),
      happinessDelta = __long(_stmt, "happinessDelta").toInt(),
      energyDelta = __long(_stmt, "energyDelta").toInt(),
      appliedAtEpochMillis = __long(_stmt, "appliedAtEpochMillis"),
    )
  }

  private fun __readChatMessageEntity(_stmt: SQLiteStatement): ChatMessageEntity {
    return ChatMessageEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      messageId = __text(_stmt, "messageId"),
      role = __text(_stmt, "role"),
      text = __text(_stmt, "text"),
      createdAtEpochMillis = __long(_stmt, "createdAtEpochMillis"),
    )
  }

  private fun __readComplimentLedgerEntity(_stmt: SQLiteStatement): ComplimentLedgerEntity {
    return ComplimentLedgerEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      normalizedKey = __text(_stmt, "normalizedKey"),
      complimentKey = __text(_stmt, "complimentKey"),
      createdAtEpochMillis = __long(_stmt, "createdAtEpochMillis"),
    )
  }

  /**
   * Nullable columns go through the OrNull helpers; audioIndex is narrowed to Int only after the
   * null check.
   */
  private fun __readDashboardCommandReceiptEntity(_stmt: SQLiteStatement): DashboardCommandReceiptEntity {
    return DashboardCommandReceiptEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      requestKey = __text(_stmt, "requestKey"),
      commandType = __text(_stmt, "commandType"),
      payloadFingerprint = __text(_stmt, "payloadFingerprint"),
      originFirstSessionStage = __textOrNull(_stmt, "originFirstSessionStage"),
      food = __textOrNull(_stmt, "food"),
      audioIndex = __longOrNull(_stmt, "audioIndex")?.toInt(),
      reply = __textOrNull(_stmt, "reply"),
      explicitPortionsJson = __textOrNull(_stmt, "explicitPortionsJson"),
      autoAdvanceDelayMillis = __longOrNull(_stmt, "autoAdvanceDelayMillis"),
      createdAtEpochMillis = __long(_stmt, "createdAtEpochMillis"),
    )
  }

  private fun __readEventHistoryViewEntity(_stmt: SQLiteStatement): EventHistoryViewEntity {
    return EventHistoryViewEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      lastViewedAtEpochMillis = __long(_stmt, "lastViewedAtEpochMillis"),
    )
  }

  private fun __readFirstSessionActionReceiptEntity(_stmt: SQLiteStatement): FirstSessionActionReceiptEntity {
    return FirstSessionActionReceiptEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      actionKey = __text(_stmt, "actionKey"),
      actionKind = __text(_stmt, "actionKind"),
      appliedAtEpochMillis = __long(_stmt, "appliedAtEpochMillis"),
    )
  }

  /**
   * stage stays the raw storage text; FirstSessionStage.fromStorage turns it into an enum and
   * throws on text it does not know.
   */
  private fun __readFirstSessionEntity(_stmt: SQLiteStatement): FirstSessionEntity {
    return FirstSessionEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      stage = __text(_stmt, "stage"),
      selectedDestination = __textOrNull(_stmt, "selectedDestination"),
      lastActionKey = __textOrNull(_stmt, "lastActionKey"),
      updatedAtEpochMillis = __long(_stmt, "updatedAtEpochMillis"),
    )
  }

  /**
   * confidence and importance are read directly as doubles, since there is no double helper; the
   * counts are narrowed to Int.
   */
  private fun __readMemoryLearningEntity(_stmt: SQLiteStatement): MemoryLearningEntity {
    return MemoryLearningEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      learningId = __text(_stmt, "learningId"),
      status = __text(_stmt, "status"),
      observation = __text(_stmt, "observation"),
      patternKey = __textOrNull(_stmt, "patternKey"),
      kind = __textOrNull(_stmt, "kind"),
      confidence = getColumnIndexOrThrow(_stmt, "confidence").let(_stmt::getDouble),
      importance = getColumnIndexOrThrow(_stmt, "importance").let(_stmt::getDouble),
      recurrenceCount = __long(_stmt, "recurrenceCount").toInt(),
      firstSeenAtEpochMillis = __long(_stmt, "firstSeenAtEpochMillis"),
      lastSeenAtEpochMillis = __long(_stmt, "lastSeenAtEpochMillis"),
      occurredAtEpochMillis = __longOrNull(_stmt, "occurredAtEpochMillis"),
      dueAtEpochMillis = __longOrNull(_stmt, "dueAtEpochMillis"),
    )
  }

  private fun __readNotificationOutboxEntity(_stmt: SQLiteStatement): NotificationOutboxEntity {
    return NotificationOutboxEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      kind = __text(_stmt, "kind"),
      stableKey = __text(_stmt, "stableKey"),
      title = __text(_stmt, "title"),
      body = __text(_stmt, "body"),
      storyId = __textOrNull(_stmt, "storyId"),
      travelRequestKey = __textOrNull(_stmt, "travelRequestKey"),
      createdAtEpochMillis = __long(_stmt, "createdAtEpochMillis"),
      notifiedAtEpochMillis = __longOrNull(_stmt, "notifiedAtEpochMillis"),
    )
  }

  private fun __readPendingChatEntity(_stmt: SQLiteStatement): PendingChatEntity {
    return PendingChatEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      requestKey = __text(_stmt, "requestKey"),
      message = __text(_stmt, "message"),
      createdAtEpochMillis = __long(_stmt, "createdAtEpochMillis"),
      responseText = __textOrNull(_stmt, "responseText"),
      completedAtEpochMillis = __longOrNull(_stmt, "completedAtEpochMillis"),
      requestPayloadJson = __textOrNull(_stmt, "requestPayloadJson"),
    )
  }

  /**
   * stage and backendState are stored as text and turned back into their types by __converters.
   */
  private fun __readPendingCreateGenerationEntity(_stmt: SQLiteStatement): PendingCreateGenerationEntity {
    return PendingCreateGenerationEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      requestKey = __text(_stmt, "requestKey"),
      backendJobId = __textOrNull(_stmt, "backendJobId"),
      stage = __converters.pendingCreateStageFromStorage(__text(_stmt, "stage")),
      description = __text(_stmt, "description"),
      name = __textOrNull(_stmt, "name"),
      personality = __textOrNull(_stmt, "personality"),
      fear = __textOrNull(_stmt, "fear"),
      favoriteItem = __textOrNull(_stmt, "favoriteItem"),
      currentStep = __long(_stmt, "currentStep").toInt(),
      updatedAtEpochMillis = __long(_stmt, "updatedAtEpochMillis"),
      backendState = __converters.pendingBackendStateFromStorage(__text(_stmt, "backendState")),
      backendErrorCode = __textOrNull(_stmt, "backendErrorCode"),
    )
  }

  /**
   * backendState goes through the same converter the UPDATE uses to write it, so both directions
   * share one mapping.
   */
  private fun __readPendingOutfitEntity(_stmt: SQLiteStatement): PendingOutfitEntity {
    return PendingOutfitEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      requestKey = __text(_stmt, "requestKey"),
      localJobId = __text(_stmt, "localJobId"),
      backendJobId = __textOrNull(_stmt, "backendJobId"),
      prompt = __text(_stmt, "prompt"),
      baseAssetSetId = __text(_stmt, "baseAssetSetId"),
      acceptedAtEpochMillis = __long(_stmt, "acceptedAtEpochMillis"),
      experienceCost = __long(_stmt, "experienceCost").toInt(),
      backendState = __converters.pendingBackendStateFromStorage(__text(_stmt, "backendState")),
      backendErrorCode = __textOrNull(_stmt, "backendErrorCode"),
      preparedDisplayItem = __textOrNull(_stmt, "preparedDisplayItem"),
    )
  }

  private fun __readPendingTravelVideoEntity(_stmt: SQLiteStatement): PendingTravelVideoEntity {
    return PendingTravelVideoEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      requestKey = __text(_stmt, "requestKey"),
      localJobId = __text(_stmt, "localJobId"),
      backendJobId = __textOrNull(_stmt, "backendJobId"),
      prompt = __text(_stmt, "prompt"),
      acceptedAtEpochMillis = __long(_stmt, "acceptedAtEpochMillis"),
      backendState = __converters.pendingBackendStateFromStorage(__text(_stmt, "backendState")),
      backendErrorCode = __textOrNull(_stmt, "backendErrorCode"),
    )
  }

  private fun __readPetMemoryStateEntity(_stmt: SQLiteStatement): PetMemoryStateEntity {
    return PetMemoryStateEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      summary = __textOrNull(_stmt, "summary"),
      userProfile = __textOrNull(_stmt, "userProfile"),
      lastExtractionAtEpochMillis = __longOrNull(_stmt, "lastExtractionAtEpochMillis"),
      lastConsolidationAtEpochMillis = __longOrNull(_stmt, "lastConsolidationAtEpochMillis"),
      lastProactiveAtEpochMillis = __longOrNull(_stmt, "lastProactiveAtEpochMillis"),
      proactiveLogJson = __text(_stmt, "proactiveLogJson"),
      updatedAtEpochMillis = __long(_stmt, "updatedAtEpochMillis"),
    )
  }

  private fun __readPetMoodImageEntity(_stmt: SQLiteStatement): PetMoodImageEntity {
    return PetMoodImageEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      stage = __text(_stmt, "stage"),
      mood = __text(_stmt, "mood"),
      url = __text(_stmt, "url"),
    )
  }

  /**
   * Every column is read by name; the four stats and the tap progress are narrowed from Long to
   * Int.
   */
  private fun __readPetSnapshotEntity(_stmt: SQLiteStatement): PetSnapshotEntity {
    return PetSnapshotEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      assetSetId = __text(_stmt, "assetSetId"),
      description = __text(_stmt, "description"),
      name = __text(_stmt, "name"),
      stage = __text(_stmt, "stage"),
      stageLabel = __text(_stmt, "stageLabel"),
      mood = __text(_stmt, "mood"),
      experience = __long(_stmt, "experience").toInt(),
      hunger = __long(_stmt, "hunger").toInt(),
      happiness = __long(_stmt, "happiness").toInt(),
      energy = __long(_stmt, "energy").toInt(),
      message = __text(_stmt, "message"),
      petTapProgress = __long(_stmt, "petTapProgress").toInt(),
      generatedAt = __textOrNull(_stmt, "generatedAt"),
      videoUrl = __textOrNull(_stmt, "videoUrl"),
      sadVideoUrl = __textOrNull(_stmt, "sadVideoUrl"),
      happyVideoUrl = __textOrNull(_stmt, "happyVideoUrl"),
      blinkImageUrl = __textOrNull(_stmt, "blinkImageUrl"),
      spriteSheetUrl = __textOrNull(_stmt, "spriteSheetUrl"),
      characterBibleJson = __textOrNull(_stmt, "characterBibleJson"),
      hungerTickAtEpochMillis = __long(_stmt, "hungerTickAtEpochMillis"),
      happinessTickAtEpochMillis = __long(_stmt, "happinessTickAtEpochMillis"),
      energyTickAtEpochMillis = __long(_stmt, "energyTickAtEpochMillis"),
      updatedAtEpochMillis = __long(_stmt, "updatedAtEpochMillis"),
      personality = __textOrNull(_stmt, "personality"),
      fear = __textOrNull(_stmt, "fear"),
      favoriteItem = __textOrNull(_stmt, "favoriteItem"),
      diedAtEpochMillis = __longOrNull(_stmt, "diedAtEpochMillis"),
    )
  }

  private fun __readProactiveNotificationEntity(_stmt: SQLiteStatement): ProactiveNotificationEntity {
    return ProactiveNotificationEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      notificationId = __text(_stmt, "notificationId"),
      reply = __text(_stmt, "reply"),
      memoryIdsJson = __text(_stmt, "memoryIdsJson"),
      createdAtEpochMillis = __long(_stmt, "createdAtEpochMillis"),
      notifiedAtEpochMillis = __longOrNull(_stmt, "notifiedAtEpochMillis"),
    )
  }

  /**
   * createdAt is kept as text, and resultExperienceGained is narrowed to Int only when present.
   */
  private fun __readScheduledStoryEntity(_stmt: SQLiteStatement): ScheduledStoryEntity {
    return ScheduledStoryEntity(
      ownerId = __text(_stmt, "ownerId"),
      storyId = __text(_stmt, "storyId"),
      petId = __text(_stmt, "petId"),
      title = __text(_stmt, "title"),
      text = __text(_stmt, "text"),
      question = __text(_stmt, "question"),
      choice0 = __text(_stmt, "choice0"),
      choice1 = __text(_stmt, "choice1"),
      choice2 = __text(_stmt, "choice2"),
      choice3 = __text(_stmt, "choice3"),
      createdAt = __text(_stmt, "createdAt"),
      imageUrl = __textOrNull(_stmt, "imageUrl"),
      videoUrl = __textOrNull(_stmt, "videoUrl"),
      choiceRequestKey = __textOrNull(_stmt, "choiceRequestKey"),
      pendingChoice = __textOrNull(_stmt, "pendingChoice"),
      selectedChoice = __textOrNull(_stmt, "selectedChoice"),
      resultText = __textOrNull(_stmt, "resultText"),
      resultReaction = __textOrNull(_stmt, "resultReaction"),
      resultConsequence = __textOrNull(_stmt, "resultConsequence"),
      resultExperienceGained = __longOrNull(_stmt, "resultExperienceGained")?.toInt(),
      resultImageUrl = __textOrNull(_stmt, "resultImageUrl"),
      resultVideoUrl = __textOrNull(_stmt, "resultVideoUrl"),
      notifiedAtEpochMillis = __longOrNull(_stmt, "notifiedAtEpochMillis"),
    )
  }

  /**
   * backendJobId and videoUrl are read as non-null text, while title, scenario, image and the
   * consumed and notified times may be NULL.
   */
  private fun __readTravelVideoAssetEntity(_stmt: SQLiteStatement): TravelVideoAssetEntity {
    return TravelVideoAssetEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      requestKey = __text(_stmt, "requestKey"),
      backendJobId = __text(_stmt, "backendJobId"),
      prompt = __text(_stmt, "prompt"),
      title = __textOrNull(_stmt, "title"),
      scenario = __textOrNull(_stmt, "scenario"),
      imageUrl = __textOrNull(_stmt, "imageUrl"),
      videoUrl = __text(_stmt, "videoUrl"),
      completedAtEpochMillis = __long(_stmt, "completedAtEpochMillis"),
      consumedAtEpochMillis = __longOrNull(_stmt, "consumedAtEpochMillis"),
      notifiedAtEpochMillis = __longOrNull(_stmt, "notifiedAtEpochMillis"),
    )
  }

  /**
   * confidence and importance are read directly as doubles, and mentionCount is narrowed to Int.
   */
  private fun __readUserMemoryEntity(_stmt: SQLiteStatement): UserMemoryEntity {
    return UserMemoryEntity(
      ownerId = __text(_stmt, "ownerId"),
      petId = __text(_stmt, "petId"),
      memoryId = __text(_stmt, "memoryId"),
      kind = __text(_stmt, "kind"),
      text = __text(_stmt, "text"),
      normalizedKey = __text(_stmt, "normalizedKey"),
      confidence = getColumnIndexOrThrow(_stmt, "confidence").let(_stmt::getDouble),
      importance = getColumnIndexOrThrow(_stmt, "importance").let(_stmt::getDouble),
      memoryClass = __text(_stmt, "memoryClass"),
      recordedAtEpochMillis = __long(_stmt, "recordedAtEpochMillis"),
      occurredAtEpochMillis = __longOrNull(_stmt, "occurredAtEpochMillis"),
      dueAtEpochMillis = __longOrNull(_stmt, "dueAtEpochMillis"),
      expiresAtEpochMillis = __longOrNull(_stmt, "expiresAtEpochMillis"),
      lastMentionedAtEpochMillis = __longOrNull(_stmt, "lastMentionedAtEpochMillis"),
      mentionCount = __long(_stmt, "mentionCount").toInt(),
      tagsJson = __text(_stmt, "tagsJson"),
      updatedAtEpochMillis = __long(_stmt, "updatedAtEpochMillis"),
    )
  }


  /**
   * The list is empty; __converters is built by the class itself rather than supplied by Room.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
