/*
 * Defines the app's SQLite schema for Room, checks that schema, and hands out the one DAO. When
 * Room opens the file it asks createOpenDelegate for a delegate. On a fresh file, createAllTables
 * runs every CREATE statement and writes the identity row into room_master_table. After
 * migrations, onValidateSchema builds the expected TableInfo for each of the 24 tables, reads the
 * live table and stops at the first difference. The same 24 names are listed again in
 * dropAllTables, createInvalidationTracker and clearAllTables, so a table change must touch all of
 * these lists, its CREATE statement and its validator block together.
 */
package com.galreno.app.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * The unchecked-cast and deprecation warnings are suppressed for the whole class body, so new code
 * added here will not show those warnings either.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class GalrenoDatabase_Impl : GalrenoDatabase() {
  /**
   * The DAO is built on first access and then reused. Kotlin's default lazy mode locks during
   * initialization, so two threads asking at the same moment still receive one shared
   * GalrenoDao_Impl.
   */
  private val _galrenoDao: Lazy<GalrenoDao> = lazy {
    // The DAO receives this database instance, so each database object gets its own DAO and the
    // DAO never outlives or crosses to another database.
    GalrenoDao_Impl(this)
  }

  /**
   * Room calls this when it opens the database file. The delegate returned here holds the whole
   * schema contract: how to create tables, how to drop them, what to do around migrations and how
   * to check the result.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument, 12, is the schema version; Room compares it with the version stored in
    // the file to decide whether migrations must run. The first hex string is the identity hash
    // that createAllTables also writes into room_master_table, and the second is the legacy form.
    // These three values belong to this exact set of CREATE statements, so they must change
    // together with any table or index definition.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(12,
        "68a2349e247ccc420b2e9f6a7eb1fce8", "64e0a7f168767f2a7db84a10a8eb7b5a") {
      // Runs only against an empty file. Every statement uses IF NOT EXISTS, so a table that is
      // already present is left alone instead of raising an error. Tables come first and their
      // indexes follow, because an index cannot be created on a table that does not yet exist.
      public override fun createAllTables(connection: SQLiteConnection) {
        // There is one snapshot row per (ownerId, petId). The stat columns and the three tick
        // timestamps are NOT NULL, so an insert must supply them. The media URLs, the personality
        // fields and diedAtEpochMillis are nullable and may be absent. The validator block for
        // pet_snapshots lists each of these 29 columns with the same type and nullability.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pet_snapshots` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `assetSetId` TEXT NOT NULL, `description` TEXT NOT NULL, `name` TEXT NOT NULL, `stage` TEXT NOT NULL, `stageLabel` TEXT NOT NULL, `mood` TEXT NOT NULL, `experience` INTEGER NOT NULL, `hunger` INTEGER NOT NULL, `happiness` INTEGER NOT NULL, `energy` INTEGER NOT NULL, `message` TEXT NOT NULL, `petTapProgress` INTEGER NOT NULL, `generatedAt` TEXT, `videoUrl` TEXT, `sadVideoUrl` TEXT, `happyVideoUrl` TEXT, `blinkImageUrl` TEXT, `spriteSheetUrl` TEXT, `characterBibleJson` TEXT, `hungerTickAtEpochMillis` INTEGER NOT NULL, `happinessTickAtEpochMillis` INTEGER NOT NULL, `energyTickAtEpochMillis` INTEGER NOT NULL, `updatedAtEpochMillis` INTEGER NOT NULL, `personality` TEXT, `fear` TEXT, `favoriteItem` TEXT, `diedAtEpochMillis` INTEGER, PRIMARY KEY(`ownerId`, `petId`))")
        // Rows are keyed by (ownerId, requestKey), so the same request key can occur only once per
        // owner while a pet may have several rows. If an insert omits backendState, it gets the
        // DEFAULT 'Pending'; backendJobId stays null until a value is written.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_create_generations` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `requestKey` TEXT NOT NULL, `backendJobId` TEXT, `stage` TEXT NOT NULL, `description` TEXT NOT NULL, `name` TEXT, `personality` TEXT, `fear` TEXT, `favoriteItem` TEXT, `currentStep` INTEGER NOT NULL, `updatedAtEpochMillis` INTEGER NOT NULL, `backendState` TEXT NOT NULL DEFAULT 'Pending', `backendErrorCode` TEXT, PRIMARY KEY(`ownerId`, `requestKey`))")
        // petId is not part of this table's primary key, so this index is what lets SQLite find an
        // owner's create requests for one pet without scanning every row of that owner.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_create_owner_pet` ON `pending_create_generations` (`ownerId`, `petId`)")
        // This index supports lookup by backendJobId within one owner. backendJobId is nullable,
        // and SQLite allows any number of NULLs in a non-unique index, so rows that do not yet
        // have a job id still index fine.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_create_owner_backend_job` ON `pending_create_generations` (`ownerId`, `backendJobId`)")
        // Keyed by (ownerId, requestKey), like the create table. experienceCost and
        // acceptedAtEpochMillis are NOT NULL, so both must be known when the row is inserted.
        // backendState again defaults to 'Pending', and preparedDisplayItem may stay null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_outfits` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `requestKey` TEXT NOT NULL, `localJobId` TEXT NOT NULL, `backendJobId` TEXT, `prompt` TEXT NOT NULL, `baseAssetSetId` TEXT NOT NULL, `acceptedAtEpochMillis` INTEGER NOT NULL, `experienceCost` INTEGER NOT NULL, `backendState` TEXT NOT NULL DEFAULT 'Pending', `backendErrorCode` TEXT, `preparedDisplayItem` TEXT, PRIMARY KEY(`ownerId`, `requestKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outfit_owner_pet` ON `pending_outfits` (`ownerId`, `petId`)")
        // Outfit rows carry both a localJobId (NOT NULL) and a backendJobId (nullable), and each
        // gets its own owner-scoped index, so a row can be found by either id.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outfit_owner_local_job` ON `pending_outfits` (`ownerId`, `localJobId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outfit_owner_backend_job` ON `pending_outfits` (`ownerId`, `backendJobId`)")
        // Has the same shape as pending_outfits without the cost, base asset and display columns.
        // It is keyed by (ownerId, requestKey), has a NOT NULL localJobId, a nullable backendJobId
        // and a backendState that defaults to 'Pending'.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_travel_videos` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `requestKey` TEXT NOT NULL, `localJobId` TEXT NOT NULL, `backendJobId` TEXT, `prompt` TEXT NOT NULL, `acceptedAtEpochMillis` INTEGER NOT NULL, `backendState` TEXT NOT NULL DEFAULT 'Pending', `backendErrorCode` TEXT, PRIMARY KEY(`ownerId`, `requestKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_travel_owner_pet` ON `pending_travel_videos` (`ownerId`, `petId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_travel_owner_local_job` ON `pending_travel_videos` (`ownerId`, `localJobId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_travel_owner_backend_job` ON `pending_travel_videos` (`ownerId`, `backendJobId`)")
        // Each receipt stores four integer deltas plus the time they were applied. The primary key
        // (ownerId, receiptKey) stops the same receipt key from being stored twice for an owner.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `applied_story_receipts` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `receiptKey` TEXT NOT NULL, `travelId` TEXT NOT NULL, `partKey` TEXT NOT NULL, `experienceDelta` INTEGER NOT NULL, `hungerDelta` INTEGER NOT NULL, `happinessDelta` INTEGER NOT NULL, `energyDelta` INTEGER NOT NULL, `appliedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerId`, `receiptKey`))")
        // Enforces a second uniqueness rule on top of the primary key. Suppose receipt A exists
        // for owner o, travel t and part p. Then inserting receipt B for the same o, t and p fails
        // even though its receiptKey differs, so each travel part can be recorded at most once per
        // owner.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_story_owner_travel_part` ON `applied_story_receipts` (`ownerId`, `travelId`, `partKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_story_owner_pet` ON `applied_story_receipts` (`ownerId`, `petId`)")
        // The four-column key (ownerId, petId, stage, mood) allows one url per pet, stage and
        // mood. Storing a second image for the same combination is a key conflict, not an extra
        // row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pet_mood_images` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `stage` TEXT NOT NULL, `mood` TEXT NOT NULL, `url` TEXT NOT NULL, PRIMARY KEY(`ownerId`, `petId`, `stage`, `mood`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_media_owner_pet` ON `pet_mood_images` (`ownerId`, `petId`)")
        // A finished travel video is keyed by the same (ownerId, requestKey) pair as
        // pending_travel_videos. Here, though, backendJobId and videoUrl are NOT NULL, so a row
        // cannot be inserted until both are known. consumedAtEpochMillis and notifiedAtEpochMillis
        // start out nullable.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `travel_video_assets` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `requestKey` TEXT NOT NULL, `backendJobId` TEXT NOT NULL, `prompt` TEXT NOT NULL, `title` TEXT, `scenario` TEXT, `imageUrl` TEXT, `videoUrl` TEXT NOT NULL, `completedAtEpochMillis` INTEGER NOT NULL, `consumedAtEpochMillis` INTEGER, `notifiedAtEpochMillis` INTEGER, PRIMARY KEY(`ownerId`, `requestKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_travel_asset_owner_pet` ON `travel_video_assets` (`ownerId`, `petId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_travel_asset_owner_job` ON `travel_video_assets` (`ownerId`, `backendJobId`)")
        // Holds the media produced for an outfit request, keyed by (ownerId, requestKey).
        // backendJobId, displayItem and assetSetId are required. The media URL columns and
        // characterBibleJson mirror the nullable ones in pet_snapshots.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `outfit_media_outcomes` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `requestKey` TEXT NOT NULL, `backendJobId` TEXT NOT NULL, `displayItem` TEXT NOT NULL, `assetSetId` TEXT NOT NULL, `generatedAt` TEXT, `videoUrl` TEXT, `sadVideoUrl` TEXT, `happyVideoUrl` TEXT, `blinkImageUrl` TEXT, `spriteSheetUrl` TEXT, `characterBibleJson` TEXT, `completedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerId`, `requestKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outfit_outcome_owner_pet` ON `outfit_media_outcomes` (`ownerId`, `petId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outfit_outcome_owner_job` ON `outfit_media_outcomes` (`ownerId`, `backendJobId`)")
        // Unlike pet_mood_images, these rows have no petId column. They are tied to an outfit
        // request through requestKey, so one url is kept per (ownerId, requestKey, stage, mood).
        connection.execSQL("CREATE TABLE IF NOT EXISTS `outfit_mood_images` (`ownerId` TEXT NOT NULL, `requestKey` TEXT NOT NULL, `stage` TEXT NOT NULL, `mood` TEXT NOT NULL, `url` TEXT NOT NULL, PRIMARY KEY(`ownerId`, `requestKey`, `stage`, `mood`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outfit_image_owner_request` ON `outfit_mood_images` (`ownerId`, `requestKey`)")
        // displayItem is NOT NULL but carries a DEFAULT clause, so inserts that leave it out still
        // succeed. The validator block for this table must spell the same default text exactly, or
        // the schema check fails.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `applied_outfit_receipts` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `requestKey` TEXT NOT NULL, `assetSetId` TEXT NOT NULL, `displayItem` TEXT NOT NULL DEFAULT '', `appliedAtEpochMillis` INTEGER NOT NULL, `notifiedAtEpochMillis` INTEGER, PRIMARY KEY(`ownerId`, `requestKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_applied_outfit_owner_pet` ON `applied_outfit_receipts` (`ownerId`, `petId`)")
        // Each story row has exactly four answer columns, choice0 through choice3, all NOT NULL.
        // Everything produced after a choice (the result text, reaction, consequence, experience
        // and media, plus notifiedAtEpochMillis) is nullable, because those fields are filled in
        // later. createdAt is stored as TEXT, not as epoch millis.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `scheduled_stories` (`ownerId` TEXT NOT NULL, `storyId` TEXT NOT NULL, `petId` TEXT NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `question` TEXT NOT NULL, `choice0` TEXT NOT NULL, `choice1` TEXT NOT NULL, `choice2` TEXT NOT NULL, `choice3` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `imageUrl` TEXT, `videoUrl` TEXT, `choiceRequestKey` TEXT, `pendingChoice` TEXT, `selectedChoice` TEXT, `resultText` TEXT, `resultReaction` TEXT, `resultConsequence` TEXT, `resultExperienceGained` INTEGER, `resultImageUrl` TEXT, `resultVideoUrl` TEXT, `notifiedAtEpochMillis` INTEGER, PRIMARY KEY(`ownerId`, `storyId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_story_owner_pet` ON `scheduled_stories` (`ownerId`, `petId`)")
        // There is one first-session row per (ownerId, petId). The index on (ownerId, stage) lets
        // rows be found by stage across all of an owner's pets.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `first_sessions` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `stage` TEXT NOT NULL, `selectedDestination` TEXT, `lastActionKey` TEXT, `updatedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerId`, `petId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_first_session_owner_stage` ON `first_sessions` (`ownerId`, `stage`)")
        // The key includes actionKey, so for a given owner and pet each action key can be recorded
        // once. A repeat insert with the same key is a conflict, not a second receipt.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `first_session_action_receipts` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `actionKey` TEXT NOT NULL, `actionKind` TEXT NOT NULL, `appliedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerId`, `petId`, `actionKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_first_session_action_owner_pet` ON `first_session_action_receipts` (`ownerId`, `petId`)")
        // messageId is the third key column, so message ids only need to be unique within one
        // owner and pet. The index below adds createdAtEpochMillis after the owner and pet, which
        // lets SQLite read one pet's messages in time order from the index.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `messageId` TEXT NOT NULL, `role` TEXT NOT NULL, `text` TEXT NOT NULL, `createdAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerId`, `petId`, `messageId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_owner_pet_created` ON `chat_messages` (`ownerId`, `petId`, `createdAtEpochMillis`)")
        // The request side (message, createdAtEpochMillis) is NOT NULL. The response side
        // (responseText, completedAtEpochMillis) and requestPayloadJson are nullable, so a row can
        // exist before any reply is stored.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_chats` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `requestKey` TEXT NOT NULL, `message` TEXT NOT NULL, `createdAtEpochMillis` INTEGER NOT NULL, `responseText` TEXT, `completedAtEpochMillis` INTEGER, `requestPayloadJson` TEXT, PRIMARY KEY(`ownerId`, `requestKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_chat_owner_pet_created` ON `pending_chats` (`ownerId`, `petId`, `createdAtEpochMillis`)")
        // Keyed by (ownerId, requestKey). commandType and payloadFingerprint are both required;
        // each command-specific field (food, audioIndex, reply, explicitPortionsJson,
        // autoAdvanceDelayMillis) is nullable.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dashboard_command_receipts` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `requestKey` TEXT NOT NULL, `commandType` TEXT NOT NULL, `payloadFingerprint` TEXT NOT NULL, `originFirstSessionStage` TEXT, `food` TEXT, `audioIndex` INTEGER, `reply` TEXT, `explicitPortionsJson` TEXT, `autoAdvanceDelayMillis` INTEGER, `createdAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerId`, `requestKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_dashboard_command_owner_pet_created` ON `dashboard_command_receipts` (`ownerId`, `petId`, `createdAtEpochMillis`)")
        // The key is (ownerId, petId, normalizedKey), so for one pet each normalized key is stored
        // once. The index adds createdAtEpochMillis for time-ordered reads.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `compliment_ledger` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `normalizedKey` TEXT NOT NULL, `complimentKey` TEXT NOT NULL, `createdAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerId`, `petId`, `normalizedKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_compliment_owner_pet_created` ON `compliment_ledger` (`ownerId`, `petId`, `createdAtEpochMillis`)")
        // Stores one happinessDelta per (ownerId, requestKey). complimentKey is nullable, so a row
        // may have no compliment attached.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `applied_chat_responses` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `requestKey` TEXT NOT NULL, `happinessDelta` INTEGER NOT NULL, `complimentKey` TEXT, `appliedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerId`, `requestKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_applied_chat_responses_ownerId_petId` ON `applied_chat_responses` (`ownerId`, `petId`)")
        // Memories are keyed by (ownerId, petId, memoryId). confidence and importance are REAL, so
        // they hold floating-point values, unlike the INTEGER columns elsewhere. mentionCount and
        // tagsJson are required, while the due, expiry, occurrence and last-mention times may be
        // null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_memories` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `memoryId` TEXT NOT NULL, `kind` TEXT NOT NULL, `text` TEXT NOT NULL, `normalizedKey` TEXT NOT NULL, `confidence` REAL NOT NULL, `importance` REAL NOT NULL, `memoryClass` TEXT NOT NULL, `recordedAtEpochMillis` INTEGER NOT NULL, `occurredAtEpochMillis` INTEGER, `dueAtEpochMillis` INTEGER, `expiresAtEpochMillis` INTEGER, `lastMentionedAtEpochMillis` INTEGER, `mentionCount` INTEGER NOT NULL, `tagsJson` TEXT NOT NULL, `updatedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerId`, `petId`, `memoryId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_memory_owner_pet_key` ON `user_memories` (`ownerId`, `petId`, `normalizedKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_memory_owner_pet_due` ON `user_memories` (`ownerId`, `petId`, `dueAtEpochMillis`)")
        // Learnings are keyed per pet by learningId. The index on (ownerId, petId, status) lets
        // SQLite pick out one pet's learnings in a given status. patternKey and kind are nullable,
        // while the counters and the first-seen and last-seen times are required.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `memory_learnings` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `learningId` TEXT NOT NULL, `status` TEXT NOT NULL, `observation` TEXT NOT NULL, `patternKey` TEXT, `kind` TEXT, `confidence` REAL NOT NULL, `importance` REAL NOT NULL, `recurrenceCount` INTEGER NOT NULL, `firstSeenAtEpochMillis` INTEGER NOT NULL, `lastSeenAtEpochMillis` INTEGER NOT NULL, `occurredAtEpochMillis` INTEGER, `dueAtEpochMillis` INTEGER, PRIMARY KEY(`ownerId`, `petId`, `learningId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_learning_owner_pet_status` ON `memory_learnings` (`ownerId`, `petId`, `status`)")
        // There is one state row per (ownerId, petId). Every timestamp except updatedAtEpochMillis
        // is nullable, and proactiveLogJson is NOT NULL, so a new row must supply some text for
        // it. This table declares no secondary index.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pet_memory_state` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `summary` TEXT, `userProfile` TEXT, `lastExtractionAtEpochMillis` INTEGER, `lastConsolidationAtEpochMillis` INTEGER, `lastProactiveAtEpochMillis` INTEGER, `proactiveLogJson` TEXT NOT NULL, `updatedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerId`, `petId`))")
        // memoryIdsJson is NOT NULL and notifiedAtEpochMillis is nullable. The index orders each
        // pet's rows by notifiedAtEpochMillis, and SQLite sorts NULLs first in ascending order, so
        // rows not yet notified come first within a pet.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `proactive_notifications` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `notificationId` TEXT NOT NULL, `reply` TEXT NOT NULL, `memoryIdsJson` TEXT NOT NULL, `createdAtEpochMillis` INTEGER NOT NULL, `notifiedAtEpochMillis` INTEGER, PRIMARY KEY(`ownerId`, `petId`, `notificationId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_proactive_owner_pet_notified` ON `proactive_notifications` (`ownerId`, `petId`, `notifiedAtEpochMillis`)")
        // The key is (ownerId, kind, stableKey) and does not include petId, so two pets of one
        // owner cannot hold outbox rows with the same kind and stableKey. storyId and
        // travelRequestKey are both optional.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notification_outbox` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `kind` TEXT NOT NULL, `stableKey` TEXT NOT NULL, `title` TEXT NOT NULL, `body` TEXT NOT NULL, `storyId` TEXT, `travelRequestKey` TEXT, `createdAtEpochMillis` INTEGER NOT NULL, `notifiedAtEpochMillis` INTEGER, PRIMARY KEY(`ownerId`, `kind`, `stableKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_notification_outbox_owner_pet_pending` ON `notification_outbox` (`ownerId`, `petId`, `notifiedAtEpochMillis`, `createdAtEpochMillis`)")
        // Holds a single required timestamp per (ownerId, petId). There are no other columns and
        // no index.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `event_history_views` (`ownerId` TEXT NOT NULL, `petId` TEXT NOT NULL, `lastViewedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerId`, `petId`))")
        // Room's own bookkeeping table. It is created alongside the app tables, but it is not in
        // the drop, clear or invalidation lists, so it survives dropAllTables and clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Writes a single row with the fixed id 42; INSERT OR REPLACE overwrites that row instead
        // of adding a second one. The value must equal the first hash passed to the
        // RoomOpenDelegate constructor, because Room compares the stored hash with that one when
        // the file is opened.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '68a2349e247ccc420b2e9f6a7eb1fce8')")
      }

      // Drops the same 24 tables that createAllTables creates. SQLite removes a table's indexes
      // along with the table, so no DROP INDEX is needed. IF EXISTS keeps the method from failing
      // on a file where some tables were never created.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `pet_snapshots`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_create_generations`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_outfits`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_travel_videos`")
        connection.execSQL("DROP TABLE IF EXISTS `applied_story_receipts`")
        connection.execSQL("DROP TABLE IF EXISTS `pet_mood_images`")
        connection.execSQL("DROP TABLE IF EXISTS `travel_video_assets`")
        connection.execSQL("DROP TABLE IF EXISTS `outfit_media_outcomes`")
        connection.execSQL("DROP TABLE IF EXISTS `outfit_mood_images`")
        connection.execSQL("DROP TABLE IF EXISTS `applied_outfit_receipts`")
        connection.execSQL("DROP TABLE IF EXISTS `scheduled_stories`")
        connection.execSQL("DROP TABLE IF EXISTS `first_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `first_session_action_receipts`")
        connection.execSQL("DROP TABLE IF EXISTS `chat_messages`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_chats`")
        connection.execSQL("DROP TABLE IF EXISTS `dashboard_command_receipts`")
        connection.execSQL("DROP TABLE IF EXISTS `compliment_ledger`")
        connection.execSQL("DROP TABLE IF EXISTS `applied_chat_responses`")
        connection.execSQL("DROP TABLE IF EXISTS `user_memories`")
        connection.execSQL("DROP TABLE IF EXISTS `memory_learnings`")
        connection.execSQL("DROP TABLE IF EXISTS `pet_memory_state`")
        connection.execSQL("DROP TABLE IF EXISTS `proactive_notifications`")
        connection.execSQL("DROP TABLE IF EXISTS `notification_outbox`")
        connection.execSQL("DROP TABLE IF EXISTS `event_history_views`")
      }

      // Left empty, so nothing runs after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Registers this connection with the invalidation tracker each time the database opens.
      // Observers of the tables listed in createInvalidationTracker depend on this step to be told
      // about writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step. It removes FTS sync triggers, so a migration does not run
      // into triggers left on the old schema.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      // Left empty, so nothing extra runs once migrations finish; the validation below is what
      // confirms the result.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables one at a time, in the same order as the CREATE statements. For each
      // table it builds the expected columns, foreign keys and indexes, reads the actual ones from
      // the connection and compares them. The first mismatch returns a failing result naming that
      // table, with Expected and Found dumps. Later tables are not checked once one fails, so a
      // report names only the first broken table.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Column maps are keyed by column name. A map compares by its entries, not by insertion
        // order, so the order of the put calls does not need to match the order of the CREATE
        // statement.
        val _columnsPetSnapshots: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The Column arguments are name, type affinity, NOT NULL flag, position in the primary
        // key, default value and origin. A key position of 0 means the column is not part of the
        // key. Here ownerId is 1 and petId is 2, which matches PRIMARY KEY(ownerId, petId).
        _columnsPetSnapshots.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("petId", TableInfo.Column("petId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Columns outside the key carry position 0. The true flag must agree with the NOT NULL in
        // the CREATE statement, or the comparison fails.
        _columnsPetSnapshots.put("assetSetId", TableInfo.Column("assetSetId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("description", TableInfo.Column("description", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("stage", TableInfo.Column("stage", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("stageLabel", TableInfo.Column("stageLabel", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("mood", TableInfo.Column("mood", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("experience", TableInfo.Column("experience", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("hunger", TableInfo.Column("hunger", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("happiness", TableInfo.Column("happiness", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("energy", TableInfo.Column("energy", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("message", TableInfo.Column("message", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("petTapProgress", TableInfo.Column("petTapProgress", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // false marks a nullable column, which matches generatedAt having no NOT NULL in the
        // pet_snapshots DDL.
        _columnsPetSnapshots.put("generatedAt", TableInfo.Column("generatedAt", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("videoUrl", TableInfo.Column("videoUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("sadVideoUrl", TableInfo.Column("sadVideoUrl", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("happyVideoUrl", TableInfo.Column("happyVideoUrl", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("blinkImageUrl", TableInfo.Column("blinkImageUrl", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("spriteSheetUrl", TableInfo.Column("spriteSheetUrl", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("characterBibleJson", TableInfo.Column("characterBibleJson",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The three tick timestamps are required here, as they are in the DDL. Making one of them
        // nullable in the CREATE statement alone would make the schema check fail.
        _columnsPetSnapshots.put("hungerTickAtEpochMillis",
            TableInfo.Column("hungerTickAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("happinessTickAtEpochMillis",
            TableInfo.Column("happinessTickAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("energyTickAtEpochMillis",
            TableInfo.Column("energyTickAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("updatedAtEpochMillis",
            TableInfo.Column("updatedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("personality", TableInfo.Column("personality", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("fear", TableInfo.Column("fear", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("favoriteItem", TableInfo.Column("favoriteItem", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPetSnapshots.put("diedAtEpochMillis", TableInfo.Column("diedAtEpochMillis",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Every foreign-key set in this method stays empty, which matches the CREATE statements:
        // none of them declares a REFERENCES clause.
        val _foreignKeysPetSnapshots: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // pet_snapshots declares no secondary index, so this set stays empty. Adding a CREATE
        // INDEX for this table without also adding it here would make the check fail.
        val _indicesPetSnapshots: MutableSet<TableInfo.Index> = mutableSetOf()
        // Holds the expected description of the table, which is compared against the live one read
        // from the database.
        val _infoPetSnapshots: TableInfo = TableInfo("pet_snapshots", _columnsPetSnapshots,
            _foreignKeysPetSnapshots, _indicesPetSnapshots)
        // Reads the table's current columns, foreign keys and indexes from the open connection. If
        // the table is missing, the result has no columns, and the comparison then fails.
        val _existingPetSnapshots: TableInfo = TableInfo.read(connection, "pet_snapshots")
        // Any difference in a column's type, nullability, key position or default, or in the index
        // set, makes the two descriptions unequal.
        if (!_infoPetSnapshots.equals(_existingPetSnapshots)) {
          // The failure message puts the table name and the entity class first, then the expected
          // and found descriptions. The trimMargin calls strip the leading indentation and the bar
          // characters from those text blocks.
          return RoomOpenDelegate.ValidationResult(false, """
              |pet_snapshots(com.galreno.app.core.database.PetSnapshotEntity).
              | Expected:
              |""".trimMargin() + _infoPetSnapshots + """
              |
              | Found:
              |""".trimMargin() + _existingPetSnapshots)
        }
        // pending_create_generations is keyed by (ownerId, requestKey), so the key positions in
        // this block differ from pet_snapshots.
        val _columnsPendingCreateGenerations: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // ownerId is key position 1, matching the first column of PRIMARY KEY(ownerId,
        // requestKey).
        _columnsPendingCreateGenerations.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        // petId gets position 0 here because it is not in this table's key. The lookups by owner
        // and pet rely on the index added below instead.
        _columnsPendingCreateGenerations.put("petId", TableInfo.Column("petId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // requestKey is key position 2. Swapping the 1 and the 2 between ownerId and requestKey
        // would describe a different key order and fail the check.
        _columnsPendingCreateGenerations.put("requestKey", TableInfo.Column("requestKey", "TEXT",
            true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingCreateGenerations.put("backendJobId", TableInfo.Column("backendJobId",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingCreateGenerations.put("stage", TableInfo.Column("stage", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingCreateGenerations.put("description", TableInfo.Column("description", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingCreateGenerations.put("name", TableInfo.Column("name", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingCreateGenerations.put("personality", TableInfo.Column("personality", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingCreateGenerations.put("fear", TableInfo.Column("fear", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingCreateGenerations.put("favoriteItem", TableInfo.Column("favoriteItem",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingCreateGenerations.put("currentStep", TableInfo.Column("currentStep",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingCreateGenerations.put("updatedAtEpochMillis",
            TableInfo.Column("updatedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The default is written with its quotes, as 'Pending', the same way it appears in the
        // DDL. Without the quotes the expected default would not match the one SQLite reports.
        _columnsPendingCreateGenerations.put("backendState", TableInfo.Column("backendState",
            "TEXT", true, 0, "'Pending'", TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingCreateGenerations.put("backendErrorCode", TableInfo.Column("backendErrorCode",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingCreateGenerations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingCreateGenerations: MutableSet<TableInfo.Index> = mutableSetOf()
        // The Index arguments are name, unique flag, columns and per-column sort order. The name
        // must match the one in CREATE INDEX, since indexes are compared by name as well as by
        // columns.
        _indicesPendingCreateGenerations.add(TableInfo.Index("index_create_owner_pet", false,
            listOf("ownerId", "petId"), listOf("ASC", "ASC")))
        _indicesPendingCreateGenerations.add(TableInfo.Index("index_create_owner_backend_job",
            false, listOf("ownerId", "backendJobId"), listOf("ASC", "ASC")))
        val _infoPendingCreateGenerations: TableInfo = TableInfo("pending_create_generations",
            _columnsPendingCreateGenerations, _foreignKeysPendingCreateGenerations,
            _indicesPendingCreateGenerations)
        val _existingPendingCreateGenerations: TableInfo = TableInfo.read(connection,
            "pending_create_generations")
        if (!_infoPendingCreateGenerations.equals(_existingPendingCreateGenerations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pending_create_generations(com.galreno.app.core.database.PendingCreateGenerationEntity).
              | Expected:
              |""".trimMargin() + _infoPendingCreateGenerations + """
              |
              | Found:
              |""".trimMargin() + _existingPendingCreateGenerations)
        }
        // pending_outfits is validated with the same key layout: ownerId at 1, requestKey at 2,
        // petId at 0.
        val _columnsPendingOutfits: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPendingOutfits.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingOutfits.put("petId", TableInfo.Column("petId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingOutfits.put("requestKey", TableInfo.Column("requestKey", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingOutfits.put("localJobId", TableInfo.Column("localJobId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingOutfits.put("backendJobId", TableInfo.Column("backendJobId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingOutfits.put("prompt", TableInfo.Column("prompt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingOutfits.put("baseAssetSetId", TableInfo.Column("baseAssetSetId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingOutfits.put("acceptedAtEpochMillis",
            TableInfo.Column("acceptedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingOutfits.put("experienceCost", TableInfo.Column("experienceCost", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Carries the same quoted 'Pending' default as the other pending tables. The DDL and this
        // entry must change together.
        _columnsPendingOutfits.put("backendState", TableInfo.Column("backendState", "TEXT", true, 0,
            "'Pending'", TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingOutfits.put("backendErrorCode", TableInfo.Column("backendErrorCode", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // preparedDisplayItem is nullable, matching the last column in the pending_outfits DDL.
        _columnsPendingOutfits.put("preparedDisplayItem",
            TableInfo.Column("preparedDisplayItem", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingOutfits: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingOutfits: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPendingOutfits.add(TableInfo.Index("index_outfit_owner_pet", false,
            listOf("ownerId", "petId"), listOf("ASC", "ASC")))
        _indicesPendingOutfits.add(TableInfo.Index("index_outfit_owner_local_job", false,
            listOf("ownerId", "localJobId"), listOf("ASC", "ASC")))
        _indicesPendingOutfits.add(TableInfo.Index("index_outfit_owner_backend_job", false,
            listOf("ownerId", "backendJobId"), listOf("ASC", "ASC")))
        val _infoPendingOutfits: TableInfo = TableInfo("pending_outfits", _columnsPendingOutfits,
            _foreignKeysPendingOutfits, _indicesPendingOutfits)
        val _existingPendingOutfits: TableInfo = TableInfo.read(connection, "pending_outfits")
        if (!_infoPendingOutfits.equals(_existingPendingOutfits)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pending_outfits(com.galreno.app.core.database.PendingOutfitEntity).
              | Expected:
              |""".trimMargin() + _infoPendingOutfits + """
              |
              | Found:
              |""".trimMargin() + _existingPendingOutfits)
        }
        // pending_travel_videos follows the pending_outfits pattern, but without the cost,
        // base-asset and display columns.
        val _columnsPendingTravelVideos: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPendingTravelVideos.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingTravelVideos.put("petId", TableInfo.Column("petId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingTravelVideos.put("requestKey", TableInfo.Column("requestKey", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingTravelVideos.put("localJobId", TableInfo.Column("localJobId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingTravelVideos.put("backendJobId", TableInfo.Column("backendJobId", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingTravelVideos.put("prompt", TableInfo.Column("prompt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingTravelVideos.put("acceptedAtEpochMillis",
            TableInfo.Column("acceptedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingTravelVideos.put("backendState", TableInfo.Column("backendState", "TEXT", true,
            0, "'Pending'", TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingTravelVideos.put("backendErrorCode", TableInfo.Column("backendErrorCode",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingTravelVideos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingTravelVideos: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPendingTravelVideos.add(TableInfo.Index("index_travel_owner_pet", false,
            listOf("ownerId", "petId"), listOf("ASC", "ASC")))
        _indicesPendingTravelVideos.add(TableInfo.Index("index_travel_owner_local_job", false,
            listOf("ownerId", "localJobId"), listOf("ASC", "ASC")))
        _indicesPendingTravelVideos.add(TableInfo.Index("index_travel_owner_backend_job", false,
            listOf("ownerId", "backendJobId"), listOf("ASC", "ASC")))
        val _infoPendingTravelVideos: TableInfo = TableInfo("pending_travel_videos",
            _columnsPendingTravelVideos, _foreignKeysPendingTravelVideos,
            _indicesPendingTravelVideos)
        val _existingPendingTravelVideos: TableInfo = TableInfo.read(connection,
            "pending_travel_videos")
        if (!_infoPendingTravelVideos.equals(_existingPendingTravelVideos)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pending_travel_videos(com.galreno.app.core.database.PendingTravelVideoEntity).
              | Expected:
              |""".trimMargin() + _infoPendingTravelVideos + """
              |
              | Found:
              |""".trimMargin() + _existingPendingTravelVideos)
        }
        // applied_story_receipts puts receiptKey at key position 2. travelId and partKey are not
        // key columns; they are covered by the unique index instead.
        val _columnsAppliedStoryReceipts: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAppliedStoryReceipts.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedStoryReceipts.put("petId", TableInfo.Column("petId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedStoryReceipts.put("receiptKey", TableInfo.Column("receiptKey", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedStoryReceipts.put("travelId", TableInfo.Column("travelId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedStoryReceipts.put("partKey", TableInfo.Column("partKey", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedStoryReceipts.put("experienceDelta", TableInfo.Column("experienceDelta",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedStoryReceipts.put("hungerDelta", TableInfo.Column("hungerDelta", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedStoryReceipts.put("happinessDelta", TableInfo.Column("happinessDelta",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedStoryReceipts.put("energyDelta", TableInfo.Column("energyDelta", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedStoryReceipts.put("appliedAtEpochMillis",
            TableInfo.Column("appliedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppliedStoryReceipts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppliedStoryReceipts: MutableSet<TableInfo.Index> = mutableSetOf()
        // The true flag marks this index as unique, matching CREATE UNIQUE INDEX. A non-unique
        // index with the same name and columns would not compare equal.
        _indicesAppliedStoryReceipts.add(TableInfo.Index("index_story_owner_travel_part", true,
            listOf("ownerId", "travelId", "partKey"), listOf("ASC", "ASC", "ASC")))
        _indicesAppliedStoryReceipts.add(TableInfo.Index("index_story_owner_pet", false,
            listOf("ownerId", "petId"), listOf("ASC", "ASC")))
        val _infoAppliedStoryReceipts: TableInfo = TableInfo("applied_story_receipts",
            _columnsAppliedStoryReceipts, _foreignKeysAppliedStoryReceipts,
            _indicesAppliedStoryReceipts)
        val _existingAppliedStoryReceipts: TableInfo = TableInfo.read(connection,
            "applied_story_receipts")
        if (!_infoAppliedStoryReceipts.equals(_existingAppliedStoryReceipts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |applied_story_receipts(com.galreno.app.core.database.AppliedStoryReceiptEntity).
              | Expected:
              |""".trimMargin() + _infoAppliedStoryReceipts + """
              |
              | Found:
              |""".trimMargin() + _existingAppliedStoryReceipts)
        }
        // pet_mood_images numbers all four key columns, 1 through 4, in the same order as its
        // PRIMARY KEY clause.
        val _columnsPetMoodImages: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPetMoodImages.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetMoodImages.put("petId", TableInfo.Column("petId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetMoodImages.put("stage", TableInfo.Column("stage", "TEXT", true, 3, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetMoodImages.put("mood", TableInfo.Column("mood", "TEXT", true, 4, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetMoodImages.put("url", TableInfo.Column("url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPetMoodImages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPetMoodImages: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPetMoodImages.add(TableInfo.Index("index_media_owner_pet", false,
            listOf("ownerId", "petId"), listOf("ASC", "ASC")))
        val _infoPetMoodImages: TableInfo = TableInfo("pet_mood_images", _columnsPetMoodImages,
            _foreignKeysPetMoodImages, _indicesPetMoodImages)
        val _existingPetMoodImages: TableInfo = TableInfo.read(connection, "pet_mood_images")
        if (!_infoPetMoodImages.equals(_existingPetMoodImages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pet_mood_images(com.galreno.app.core.database.PetMoodImageEntity).
              | Expected:
              |""".trimMargin() + _infoPetMoodImages + """
              |
              | Found:
              |""".trimMargin() + _existingPetMoodImages)
        }
        // travel_video_assets uses the same (ownerId, requestKey) key as the pending travel table.
        val _columnsTravelVideoAssets: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsTravelVideoAssets.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTravelVideoAssets.put("petId", TableInfo.Column("petId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTravelVideoAssets.put("requestKey", TableInfo.Column("requestKey", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        // backendJobId is required here (true), while it is nullable in pending_travel_videos. The
        // two tables differ on this column.
        _columnsTravelVideoAssets.put("backendJobId", TableInfo.Column("backendJobId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTravelVideoAssets.put("prompt", TableInfo.Column("prompt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTravelVideoAssets.put("title", TableInfo.Column("title", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTravelVideoAssets.put("scenario", TableInfo.Column("scenario", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTravelVideoAssets.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTravelVideoAssets.put("videoUrl", TableInfo.Column("videoUrl", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTravelVideoAssets.put("completedAtEpochMillis",
            TableInfo.Column("completedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Both consumedAtEpochMillis and notifiedAtEpochMillis are nullable, so a completed video
        // may have neither set.
        _columnsTravelVideoAssets.put("consumedAtEpochMillis",
            TableInfo.Column("consumedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTravelVideoAssets.put("notifiedAtEpochMillis",
            TableInfo.Column("notifiedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTravelVideoAssets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTravelVideoAssets: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTravelVideoAssets.add(TableInfo.Index("index_travel_asset_owner_pet", false,
            listOf("ownerId", "petId"), listOf("ASC", "ASC")))
        _indicesTravelVideoAssets.add(TableInfo.Index("index_travel_asset_owner_job", false,
            listOf("ownerId", "backendJobId"), listOf("ASC", "ASC")))
        val _infoTravelVideoAssets: TableInfo = TableInfo("travel_video_assets",
            _columnsTravelVideoAssets, _foreignKeysTravelVideoAssets, _indicesTravelVideoAssets)
        val _existingTravelVideoAssets: TableInfo = TableInfo.read(connection,
            "travel_video_assets")
        if (!_infoTravelVideoAssets.equals(_existingTravelVideoAssets)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |travel_video_assets(com.galreno.app.core.database.TravelVideoAssetEntity).
              | Expected:
              |""".trimMargin() + _infoTravelVideoAssets + """
              |
              | Found:
              |""".trimMargin() + _existingTravelVideoAssets)
        }
        // outfit_media_outcomes is keyed by (ownerId, requestKey). The media columns in this block
        // mirror the nullable media columns of pet_snapshots.
        val _columnsOutfitMediaOutcomes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsOutfitMediaOutcomes.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMediaOutcomes.put("petId", TableInfo.Column("petId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMediaOutcomes.put("requestKey", TableInfo.Column("requestKey", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        // backendJobId, displayItem and assetSetId are all required for an outcome row.
        _columnsOutfitMediaOutcomes.put("backendJobId", TableInfo.Column("backendJobId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMediaOutcomes.put("displayItem", TableInfo.Column("displayItem", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMediaOutcomes.put("assetSetId", TableInfo.Column("assetSetId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMediaOutcomes.put("generatedAt", TableInfo.Column("generatedAt", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMediaOutcomes.put("videoUrl", TableInfo.Column("videoUrl", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMediaOutcomes.put("sadVideoUrl", TableInfo.Column("sadVideoUrl", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMediaOutcomes.put("happyVideoUrl", TableInfo.Column("happyVideoUrl", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMediaOutcomes.put("blinkImageUrl", TableInfo.Column("blinkImageUrl", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMediaOutcomes.put("spriteSheetUrl", TableInfo.Column("spriteSheetUrl", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMediaOutcomes.put("characterBibleJson",
            TableInfo.Column("characterBibleJson", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMediaOutcomes.put("completedAtEpochMillis",
            TableInfo.Column("completedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOutfitMediaOutcomes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOutfitMediaOutcomes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesOutfitMediaOutcomes.add(TableInfo.Index("index_outfit_outcome_owner_pet", false,
            listOf("ownerId", "petId"), listOf("ASC", "ASC")))
        _indicesOutfitMediaOutcomes.add(TableInfo.Index("index_outfit_outcome_owner_job", false,
            listOf("ownerId", "backendJobId"), listOf("ASC", "ASC")))
        val _infoOutfitMediaOutcomes: TableInfo = TableInfo("outfit_media_outcomes",
            _columnsOutfitMediaOutcomes, _foreignKeysOutfitMediaOutcomes,
            _indicesOutfitMediaOutcomes)
        val _existingOutfitMediaOutcomes: TableInfo = TableInfo.read(connection,
            "outfit_media_outcomes")
        if (!_infoOutfitMediaOutcomes.equals(_existingOutfitMediaOutcomes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |outfit_media_outcomes(com.galreno.app.core.database.OutfitMediaOutcomeEntity).
              | Expected:
              |""".trimMargin() + _infoOutfitMediaOutcomes + """
              |
              | Found:
              |""".trimMargin() + _existingOutfitMediaOutcomes)
        }
        // outfit_mood_images has no petId entry. Its four key positions run ownerId, requestKey,
        // stage, mood.
        val _columnsOutfitMoodImages: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsOutfitMoodImages.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMoodImages.put("requestKey", TableInfo.Column("requestKey", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMoodImages.put("stage", TableInfo.Column("stage", "TEXT", true, 3, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMoodImages.put("mood", TableInfo.Column("mood", "TEXT", true, 4, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutfitMoodImages.put("url", TableInfo.Column("url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOutfitMoodImages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOutfitMoodImages: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesOutfitMoodImages.add(TableInfo.Index("index_outfit_image_owner_request", false,
            listOf("ownerId", "requestKey"), listOf("ASC", "ASC")))
        val _infoOutfitMoodImages: TableInfo = TableInfo("outfit_mood_images",
            _columnsOutfitMoodImages, _foreignKeysOutfitMoodImages, _indicesOutfitMoodImages)
        val _existingOutfitMoodImages: TableInfo = TableInfo.read(connection, "outfit_mood_images")
        if (!_infoOutfitMoodImages.equals(_existingOutfitMoodImages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |outfit_mood_images(com.galreno.app.core.database.OutfitMoodImageEntity).
              | Expected:
              |""".trimMargin() + _infoOutfitMoodImages + """
              |
              | Found:
              |""".trimMargin() + _existingOutfitMoodImages)
        }
        val _columnsAppliedOutfitReceipts: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAppliedOutfitReceipts.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedOutfitReceipts.put("petId", TableInfo.Column("petId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedOutfitReceipts.put("requestKey", TableInfo.Column("requestKey", "TEXT", true,
            2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedOutfitReceipts.put("assetSetId", TableInfo.Column("assetSetId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        // The expected default is written in quotes, exactly as in the DDL. Its text must stay
        // identical to the DEFAULT clause of applied_outfit_receipts.
        _columnsAppliedOutfitReceipts.put("displayItem", TableInfo.Column("displayItem", "TEXT",
            true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedOutfitReceipts.put("appliedAtEpochMillis",
            TableInfo.Column("appliedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedOutfitReceipts.put("notifiedAtEpochMillis",
            TableInfo.Column("notifiedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppliedOutfitReceipts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppliedOutfitReceipts: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAppliedOutfitReceipts.add(TableInfo.Index("index_applied_outfit_owner_pet", false,
            listOf("ownerId", "petId"), listOf("ASC", "ASC")))
        val _infoAppliedOutfitReceipts: TableInfo = TableInfo("applied_outfit_receipts",
            _columnsAppliedOutfitReceipts, _foreignKeysAppliedOutfitReceipts,
            _indicesAppliedOutfitReceipts)
        val _existingAppliedOutfitReceipts: TableInfo = TableInfo.read(connection,
            "applied_outfit_receipts")
        if (!_infoAppliedOutfitReceipts.equals(_existingAppliedOutfitReceipts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |applied_outfit_receipts(com.galreno.app.core.database.AppliedOutfitReceiptEntity).
              | Expected:
              |""".trimMargin() + _infoAppliedOutfitReceipts + """
              |
              | Found:
              |""".trimMargin() + _existingAppliedOutfitReceipts)
        }
        // scheduled_stories is keyed by (ownerId, storyId), so petId is at position 0 here.
        val _columnsScheduledStories: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsScheduledStories.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("storyId", TableInfo.Column("storyId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("petId", TableInfo.Column("petId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("question", TableInfo.Column("question", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The four choice columns are checked one by one. A story table with a different number of
        // choices would need both the DDL and these entries changed.
        _columnsScheduledStories.put("choice0", TableInfo.Column("choice0", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("choice1", TableInfo.Column("choice1", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("choice2", TableInfo.Column("choice2", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("choice3", TableInfo.Column("choice3", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // createdAt is TEXT, not an epoch-millis INTEGER, so any code reading it gets a string.
        _columnsScheduledStories.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("videoUrl", TableInfo.Column("videoUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("choiceRequestKey", TableInfo.Column("choiceRequestKey", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("pendingChoice", TableInfo.Column("pendingChoice", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("selectedChoice", TableInfo.Column("selectedChoice", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("resultText", TableInfo.Column("resultText", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("resultReaction", TableInfo.Column("resultReaction", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("resultConsequence", TableInfo.Column("resultConsequence",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("resultExperienceGained",
            TableInfo.Column("resultExperienceGained", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("resultImageUrl", TableInfo.Column("resultImageUrl", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("resultVideoUrl", TableInfo.Column("resultVideoUrl", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledStories.put("notifiedAtEpochMillis",
            TableInfo.Column("notifiedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysScheduledStories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesScheduledStories: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesScheduledStories.add(TableInfo.Index("index_scheduled_story_owner_pet", false,
            listOf("ownerId", "petId"), listOf("ASC", "ASC")))
        val _infoScheduledStories: TableInfo = TableInfo("scheduled_stories",
            _columnsScheduledStories, _foreignKeysScheduledStories, _indicesScheduledStories)
        val _existingScheduledStories: TableInfo = TableInfo.read(connection, "scheduled_stories")
        if (!_infoScheduledStories.equals(_existingScheduledStories)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |scheduled_stories(com.galreno.app.core.database.ScheduledStoryEntity).
              | Expected:
              |""".trimMargin() + _infoScheduledStories + """
              |
              | Found:
              |""".trimMargin() + _existingScheduledStories)
        }
        // first_sessions is keyed by (ownerId, petId); stage is covered by the (ownerId, stage)
        // index, not the key.
        val _columnsFirstSessions: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsFirstSessions.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFirstSessions.put("petId", TableInfo.Column("petId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFirstSessions.put("stage", TableInfo.Column("stage", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFirstSessions.put("selectedDestination", TableInfo.Column("selectedDestination",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFirstSessions.put("lastActionKey", TableInfo.Column("lastActionKey", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFirstSessions.put("updatedAtEpochMillis", TableInfo.Column("updatedAtEpochMillis",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFirstSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFirstSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFirstSessions.add(TableInfo.Index("index_first_session_owner_stage", false,
            listOf("ownerId", "stage"), listOf("ASC", "ASC")))
        val _infoFirstSessions: TableInfo = TableInfo("first_sessions", _columnsFirstSessions,
            _foreignKeysFirstSessions, _indicesFirstSessions)
        val _existingFirstSessions: TableInfo = TableInfo.read(connection, "first_sessions")
        if (!_infoFirstSessions.equals(_existingFirstSessions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |first_sessions(com.galreno.app.core.database.FirstSessionEntity).
              | Expected:
              |""".trimMargin() + _infoFirstSessions + """
              |
              | Found:
              |""".trimMargin() + _existingFirstSessions)
        }
        // first_session_action_receipts has a three-part key, with actionKey at position 3.
        val _columnsFirstSessionActionReceipts: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsFirstSessionActionReceipts.put("ownerId", TableInfo.Column("ownerId", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFirstSessionActionReceipts.put("petId", TableInfo.Column("petId", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFirstSessionActionReceipts.put("actionKey", TableInfo.Column("actionKey", "TEXT",
            true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFirstSessionActionReceipts.put("actionKind", TableInfo.Column("actionKind", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFirstSessionActionReceipts.put("appliedAtEpochMillis",
            TableInfo.Column("appliedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFirstSessionActionReceipts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFirstSessionActionReceipts: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFirstSessionActionReceipts.add(TableInfo.Index("index_first_session_action_owner_pet",
            false, listOf("ownerId", "petId"), listOf("ASC", "ASC")))
        val _infoFirstSessionActionReceipts: TableInfo =
            TableInfo("first_session_action_receipts", _columnsFirstSessionActionReceipts,
            _foreignKeysFirstSessionActionReceipts, _indicesFirstSessionActionReceipts)
        val _existingFirstSessionActionReceipts: TableInfo =
            TableInfo.read(connection, "first_session_action_receipts")
        if (!_infoFirstSessionActionReceipts.equals(_existingFirstSessionActionReceipts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |first_session_action_receipts(com.galreno.app.core.database.FirstSessionActionReceiptEntity).
              | Expected:
              |""".trimMargin() + _infoFirstSessionActionReceipts + """
              |
              | Found:
              |""".trimMargin() + _existingFirstSessionActionReceipts)
        }
        // chat_messages is keyed by owner, pet and messageId, at positions 1 to 3.
        val _columnsChatMessages: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsChatMessages.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("petId", TableInfo.Column("petId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("messageId", TableInfo.Column("messageId", "TEXT", true, 3, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("role", TableInfo.Column("role", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("createdAtEpochMillis", TableInfo.Column("createdAtEpochMillis",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChatMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChatMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        // The three-column index lists createdAtEpochMillis last, so each pet's messages sit in
        // time order inside the index.
        _indicesChatMessages.add(TableInfo.Index("index_chat_owner_pet_created", false,
            listOf("ownerId", "petId", "createdAtEpochMillis"), listOf("ASC", "ASC", "ASC")))
        val _infoChatMessages: TableInfo = TableInfo("chat_messages", _columnsChatMessages,
            _foreignKeysChatMessages, _indicesChatMessages)
        val _existingChatMessages: TableInfo = TableInfo.read(connection, "chat_messages")
        if (!_infoChatMessages.equals(_existingChatMessages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |chat_messages(com.galreno.app.core.database.ChatMessageEntity).
              | Expected:
              |""".trimMargin() + _infoChatMessages + """
              |
              | Found:
              |""".trimMargin() + _existingChatMessages)
        }
        // pending_chats puts requestKey at key position 2, with petId outside the key.
        val _columnsPendingChats: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPendingChats.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingChats.put("petId", TableInfo.Column("petId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingChats.put("requestKey", TableInfo.Column("requestKey", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingChats.put("message", TableInfo.Column("message", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingChats.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingChats.put("responseText", TableInfo.Column("responseText", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingChats.put("completedAtEpochMillis",
            TableInfo.Column("completedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingChats.put("requestPayloadJson", TableInfo.Column("requestPayloadJson", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingChats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingChats: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPendingChats.add(TableInfo.Index("index_pending_chat_owner_pet_created", false,
            listOf("ownerId", "petId", "createdAtEpochMillis"), listOf("ASC", "ASC", "ASC")))
        val _infoPendingChats: TableInfo = TableInfo("pending_chats", _columnsPendingChats,
            _foreignKeysPendingChats, _indicesPendingChats)
        val _existingPendingChats: TableInfo = TableInfo.read(connection, "pending_chats")
        if (!_infoPendingChats.equals(_existingPendingChats)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pending_chats(com.galreno.app.core.database.PendingChatEntity).
              | Expected:
              |""".trimMargin() + _infoPendingChats + """
              |
              | Found:
              |""".trimMargin() + _existingPendingChats)
        }
        // dashboard_command_receipts uses the (ownerId, requestKey) key, with most payload columns
        // nullable.
        val _columnsDashboardCommandReceipts: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDashboardCommandReceipts.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDashboardCommandReceipts.put("petId", TableInfo.Column("petId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDashboardCommandReceipts.put("requestKey", TableInfo.Column("requestKey", "TEXT",
            true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDashboardCommandReceipts.put("commandType", TableInfo.Column("commandType", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // payloadFingerprint is required, so every stored command must carry one.
        _columnsDashboardCommandReceipts.put("payloadFingerprint",
            TableInfo.Column("payloadFingerprint", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDashboardCommandReceipts.put("originFirstSessionStage",
            TableInfo.Column("originFirstSessionStage", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDashboardCommandReceipts.put("food", TableInfo.Column("food", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDashboardCommandReceipts.put("audioIndex", TableInfo.Column("audioIndex", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDashboardCommandReceipts.put("reply", TableInfo.Column("reply", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDashboardCommandReceipts.put("explicitPortionsJson",
            TableInfo.Column("explicitPortionsJson", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDashboardCommandReceipts.put("autoAdvanceDelayMillis",
            TableInfo.Column("autoAdvanceDelayMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDashboardCommandReceipts.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDashboardCommandReceipts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDashboardCommandReceipts: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDashboardCommandReceipts.add(TableInfo.Index("index_dashboard_command_owner_pet_created",
            false, listOf("ownerId", "petId", "createdAtEpochMillis"), listOf("ASC", "ASC", "ASC")))
        val _infoDashboardCommandReceipts: TableInfo = TableInfo("dashboard_command_receipts",
            _columnsDashboardCommandReceipts, _foreignKeysDashboardCommandReceipts,
            _indicesDashboardCommandReceipts)
        val _existingDashboardCommandReceipts: TableInfo = TableInfo.read(connection,
            "dashboard_command_receipts")
        if (!_infoDashboardCommandReceipts.equals(_existingDashboardCommandReceipts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |dashboard_command_receipts(com.galreno.app.core.database.DashboardCommandReceiptEntity).
              | Expected:
              |""".trimMargin() + _infoDashboardCommandReceipts + """
              |
              | Found:
              |""".trimMargin() + _existingDashboardCommandReceipts)
        }
        // compliment_ledger puts normalizedKey at key position 3, one entry per normalized key per
        // pet.
        val _columnsComplimentLedger: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsComplimentLedger.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComplimentLedger.put("petId", TableInfo.Column("petId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Because normalizedKey is a key column, inserting a second row for the same pet and
        // normalized key conflicts rather than adding a row.
        _columnsComplimentLedger.put("normalizedKey", TableInfo.Column("normalizedKey", "TEXT", true,
            3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComplimentLedger.put("complimentKey", TableInfo.Column("complimentKey", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComplimentLedger.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysComplimentLedger: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesComplimentLedger: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesComplimentLedger.add(TableInfo.Index("index_compliment_owner_pet_created", false,
            listOf("ownerId", "petId", "createdAtEpochMillis"), listOf("ASC", "ASC", "ASC")))
        val _infoComplimentLedger: TableInfo = TableInfo("compliment_ledger",
            _columnsComplimentLedger, _foreignKeysComplimentLedger, _indicesComplimentLedger)
        val _existingComplimentLedger: TableInfo = TableInfo.read(connection, "compliment_ledger")
        if (!_infoComplimentLedger.equals(_existingComplimentLedger)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |compliment_ledger(com.galreno.app.core.database.ComplimentLedgerEntity).
              | Expected:
              |""".trimMargin() + _infoComplimentLedger + """
              |
              | Found:
              |""".trimMargin() + _existingComplimentLedger)
        }
        // applied_chat_responses has a nullable complimentKey and a required happinessDelta, keyed
        // by (ownerId, requestKey).
        val _columnsAppliedChatResponses: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAppliedChatResponses.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedChatResponses.put("petId", TableInfo.Column("petId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedChatResponses.put("requestKey", TableInfo.Column("requestKey", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedChatResponses.put("happinessDelta", TableInfo.Column("happinessDelta",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedChatResponses.put("complimentKey", TableInfo.Column("complimentKey", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppliedChatResponses.put("appliedAtEpochMillis",
            TableInfo.Column("appliedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppliedChatResponses: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppliedChatResponses: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAppliedChatResponses.add(TableInfo.Index("index_applied_chat_responses_ownerId_petId",
            false, listOf("ownerId", "petId"), listOf("ASC", "ASC")))
        val _infoAppliedChatResponses: TableInfo = TableInfo("applied_chat_responses",
            _columnsAppliedChatResponses, _foreignKeysAppliedChatResponses,
            _indicesAppliedChatResponses)
        val _existingAppliedChatResponses: TableInfo = TableInfo.read(connection,
            "applied_chat_responses")
        if (!_infoAppliedChatResponses.equals(_existingAppliedChatResponses)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |applied_chat_responses(com.galreno.app.core.database.AppliedChatResponseEntity).
              | Expected:
              |""".trimMargin() + _infoAppliedChatResponses + """
              |
              | Found:
              |""".trimMargin() + _existingAppliedChatResponses)
        }
        // user_memories has a three-part key ending in memoryId, plus two indexes that both begin
        // with (ownerId, petId).
        val _columnsUserMemories: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsUserMemories.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("petId", TableInfo.Column("petId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("memoryId", TableInfo.Column("memoryId", "TEXT", true, 3, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("normalizedKey", TableInfo.Column("normalizedKey", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // confidence and importance use REAL affinity. Declaring them INTEGER in the DDL would
        // make the check fail.
        _columnsUserMemories.put("confidence", TableInfo.Column("confidence", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("importance", TableInfo.Column("importance", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("memoryClass", TableInfo.Column("memoryClass", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("recordedAtEpochMillis",
            TableInfo.Column("recordedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("occurredAtEpochMillis",
            TableInfo.Column("occurredAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("dueAtEpochMillis", TableInfo.Column("dueAtEpochMillis", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("expiresAtEpochMillis",
            TableInfo.Column("expiresAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("lastMentionedAtEpochMillis",
            TableInfo.Column("lastMentionedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // mentionCount is required, so a new memory row must supply a starting count.
        _columnsUserMemories.put("mentionCount", TableInfo.Column("mentionCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("tagsJson", TableInfo.Column("tagsJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserMemories.put("updatedAtEpochMillis",
            TableInfo.Column("updatedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Two indexes are expected here, one ending in normalizedKey and one ending in
        // dueAtEpochMillis. Both must be present with these exact names.
        val _foreignKeysUserMemories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserMemories: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesUserMemories.add(TableInfo.Index("index_memory_owner_pet_key", false,
            listOf("ownerId", "petId", "normalizedKey"), listOf("ASC", "ASC", "ASC")))
        _indicesUserMemories.add(TableInfo.Index("index_memory_owner_pet_due", false,
            listOf("ownerId", "petId", "dueAtEpochMillis"), listOf("ASC", "ASC", "ASC")))
        val _infoUserMemories: TableInfo = TableInfo("user_memories", _columnsUserMemories,
            _foreignKeysUserMemories, _indicesUserMemories)
        val _existingUserMemories: TableInfo = TableInfo.read(connection, "user_memories")
        if (!_infoUserMemories.equals(_existingUserMemories)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_memories(com.galreno.app.core.database.UserMemoryEntity).
              | Expected:
              |""".trimMargin() + _infoUserMemories + """
              |
              | Found:
              |""".trimMargin() + _existingUserMemories)
        }
        // memory_learnings is keyed per pet by learningId; its status index is the only secondary
        // index.
        val _columnsMemoryLearnings: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsMemoryLearnings.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("petId", TableInfo.Column("petId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("learningId", TableInfo.Column("learningId", "TEXT", true, 3,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("observation", TableInfo.Column("observation", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("patternKey", TableInfo.Column("patternKey", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("kind", TableInfo.Column("kind", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("confidence", TableInfo.Column("confidence", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("importance", TableInfo.Column("importance", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("recurrenceCount", TableInfo.Column("recurrenceCount", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("firstSeenAtEpochMillis",
            TableInfo.Column("firstSeenAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("lastSeenAtEpochMillis",
            TableInfo.Column("lastSeenAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("occurredAtEpochMillis",
            TableInfo.Column("occurredAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMemoryLearnings.put("dueAtEpochMillis",
            TableInfo.Column("dueAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMemoryLearnings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMemoryLearnings: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMemoryLearnings.add(TableInfo.Index("index_learning_owner_pet_status", false,
            listOf("ownerId", "petId", "status"), listOf("ASC", "ASC", "ASC")))
        val _infoMemoryLearnings: TableInfo = TableInfo("memory_learnings", _columnsMemoryLearnings,
            _foreignKeysMemoryLearnings, _indicesMemoryLearnings)
        val _existingMemoryLearnings: TableInfo = TableInfo.read(connection, "memory_learnings")
        if (!_infoMemoryLearnings.equals(_existingMemoryLearnings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |memory_learnings(com.galreno.app.core.database.MemoryLearningEntity).
              | Expected:
              |""".trimMargin() + _infoMemoryLearnings + """
              |
              | Found:
              |""".trimMargin() + _existingMemoryLearnings)
        }
        // pet_memory_state has one row per (ownerId, petId). The empty index set below matches the
        // absence of any CREATE INDEX for this table.
        val _columnsPetMemoryState: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPetMemoryState.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetMemoryState.put("petId", TableInfo.Column("petId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetMemoryState.put("summary", TableInfo.Column("summary", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetMemoryState.put("userProfile", TableInfo.Column("userProfile", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPetMemoryState.put("lastExtractionAtEpochMillis",
            TableInfo.Column("lastExtractionAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetMemoryState.put("lastConsolidationAtEpochMillis",
            TableInfo.Column("lastConsolidationAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetMemoryState.put("lastProactiveAtEpochMillis",
            TableInfo.Column("lastProactiveAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPetMemoryState.put("proactiveLogJson", TableInfo.Column("proactiveLogJson", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPetMemoryState.put("updatedAtEpochMillis",
            TableInfo.Column("updatedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Both sets stay empty, since this table declares neither foreign keys nor indexes.
        val _foreignKeysPetMemoryState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPetMemoryState: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPetMemoryState: TableInfo = TableInfo("pet_memory_state", _columnsPetMemoryState,
            _foreignKeysPetMemoryState, _indicesPetMemoryState)
        val _existingPetMemoryState: TableInfo = TableInfo.read(connection, "pet_memory_state")
        if (!_infoPetMemoryState.equals(_existingPetMemoryState)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pet_memory_state(com.galreno.app.core.database.PetMemoryStateEntity).
              | Expected:
              |""".trimMargin() + _infoPetMemoryState + """
              |
              | Found:
              |""".trimMargin() + _existingPetMemoryState)
        }
        // proactive_notifications has a three-part key ending in notificationId.
        val _columnsProactiveNotifications: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsProactiveNotifications.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProactiveNotifications.put("petId", TableInfo.Column("petId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProactiveNotifications.put("notificationId",
            TableInfo.Column("notificationId", "TEXT", true, 3, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProactiveNotifications.put("reply", TableInfo.Column("reply", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProactiveNotifications.put("memoryIdsJson",
            TableInfo.Column("memoryIdsJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProactiveNotifications.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProactiveNotifications.put("notifiedAtEpochMillis",
            TableInfo.Column("notifiedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProactiveNotifications: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProactiveNotifications: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesProactiveNotifications.add(TableInfo.Index("index_proactive_owner_pet_notified",
            false, listOf("ownerId", "petId", "notifiedAtEpochMillis"), listOf("ASC", "ASC", "ASC")))
        val _infoProactiveNotifications: TableInfo = TableInfo("proactive_notifications",
            _columnsProactiveNotifications, _foreignKeysProactiveNotifications,
            _indicesProactiveNotifications)
        val _existingProactiveNotifications: TableInfo =
            TableInfo.read(connection, "proactive_notifications")
        if (!_infoProactiveNotifications.equals(_existingProactiveNotifications)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |proactive_notifications(com.galreno.app.core.database.ProactiveNotificationEntity).
              | Expected:
              |""".trimMargin() + _infoProactiveNotifications + """
              |
              | Found:
              |""".trimMargin() + _existingProactiveNotifications)
        }
        // notification_outbox is keyed by (ownerId, kind, stableKey). petId is a plain required
        // column, at position 0.
        val _columnsNotificationOutbox: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsNotificationOutbox.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationOutbox.put("petId", TableInfo.Column("petId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // kind is key position 2 and stableKey is position 3, matching PRIMARY KEY(ownerId, kind,
        // stableKey).
        _columnsNotificationOutbox.put("kind", TableInfo.Column("kind", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationOutbox.put("stableKey", TableInfo.Column("stableKey", "TEXT", true, 3,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationOutbox.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationOutbox.put("body", TableInfo.Column("body", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationOutbox.put("storyId", TableInfo.Column("storyId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationOutbox.put("travelRequestKey",
            TableInfo.Column("travelRequestKey", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationOutbox.put("createdAtEpochMillis",
            TableInfo.Column("createdAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationOutbox.put("notifiedAtEpochMillis",
            TableInfo.Column("notifiedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotificationOutbox: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotificationOutbox: MutableSet<TableInfo.Index> = mutableSetOf()
        // This index has four columns, all ascending, in the same order as the CREATE INDEX
        // statement. Any change in order or membership fails the comparison.
        _indicesNotificationOutbox.add(TableInfo.Index("index_notification_outbox_owner_pet_pending",
            false, listOf("ownerId", "petId", "notifiedAtEpochMillis", "createdAtEpochMillis"),
            listOf("ASC", "ASC", "ASC", "ASC")))
        val _infoNotificationOutbox: TableInfo = TableInfo("notification_outbox",
            _columnsNotificationOutbox, _foreignKeysNotificationOutbox, _indicesNotificationOutbox)
        val _existingNotificationOutbox: TableInfo =
            TableInfo.read(connection, "notification_outbox")
        if (!_infoNotificationOutbox.equals(_existingNotificationOutbox)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |notification_outbox(com.galreno.app.core.database.NotificationOutboxEntity).
              | Expected:
              |""".trimMargin() + _infoNotificationOutbox + """
              |
              | Found:
              |""".trimMargin() + _existingNotificationOutbox)
        }
        // event_history_views is checked last, and is the only table whose description holds just
        // three columns.
        val _columnsEventHistoryViews: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsEventHistoryViews.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEventHistoryViews.put("petId", TableInfo.Column("petId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEventHistoryViews.put("lastViewedAtEpochMillis",
            TableInfo.Column("lastViewedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEventHistoryViews: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEventHistoryViews: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEventHistoryViews: TableInfo = TableInfo("event_history_views",
            _columnsEventHistoryViews, _foreignKeysEventHistoryViews, _indicesEventHistoryViews)
        val _existingEventHistoryViews: TableInfo = TableInfo.read(connection, "event_history_views")
        if (!_infoEventHistoryViews.equals(_existingEventHistoryViews)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |event_history_views(com.galreno.app.core.database.EventHistoryViewEntity).
              | Expected:
              |""".trimMargin() + _infoEventHistoryViews + """
              |
              | Found:
              |""".trimMargin() + _existingEventHistoryViews)
        }
        // Success is returned only after all 24 tables have matched. Returning any earlier means
        // one of the checks above failed.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    // Returns the delegate; Room drives the creation, migration and validation callbacks defined
    // on it.
    return _openDelegate
  }

  /**
   * Builds the tracker that tells observers when any listed table changes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // The shadow-table and view maps stay empty, since none of the tables is an FTS table and no
    // database views are declared.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Lists the same 24 tables as dropAllTables and clearAllTables. A table left out here would
    // still be written to, but observers would get no change notice for it.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "pet_snapshots",
        "pending_create_generations", "pending_outfits", "pending_travel_videos",
        "applied_story_receipts", "pet_mood_images", "travel_video_assets", "outfit_media_outcomes",
        "outfit_mood_images", "applied_outfit_receipts", "scheduled_stories", "first_sessions",
        "first_session_action_receipts", "chat_messages", "pending_chats",
        "dashboard_command_receipts", "compliment_ledger", "applied_chat_responses",
        "user_memories", "memory_learnings", "pet_memory_state", "proactive_notifications",
        "notification_outbox", "event_history_views")
  }

  /**
   * Deletes the rows of every listed table but keeps the tables themselves. room_master_table is
   * not listed, so the identity row survives.
   */
  public override fun clearAllTables() {
    // The false flag goes with the fact that every foreign-key set checked above is empty, so the
    // tables can be cleared in any order.
    super.performClear(false, "pet_snapshots", "pending_create_generations", "pending_outfits",
        "pending_travel_videos", "applied_story_receipts", "pet_mood_images", "travel_video_assets",
        "outfit_media_outcomes", "outfit_mood_images", "applied_outfit_receipts",
        "scheduled_stories", "first_sessions", "first_session_action_receipts", "chat_messages",
        "pending_chats", "dashboard_command_receipts", "compliment_ledger",
        "applied_chat_responses", "user_memories", "memory_learnings", "pet_memory_state",
        "proactive_notifications", "notification_outbox", "event_history_views")
  }

  /**
   * Reports which type converter classes each DAO needs, so Room can check that those converters
   * are supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The DAO's converter list comes from the DAO implementation itself, so this map has one
    // entry, keyed by the DAO interface.
    _typeConvertersMap.put(GalrenoDao::class, GalrenoDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec classes have to be supplied when the database
   * is built.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so this class contributes no automatic migrations, and the specs map
   * passed in is not read.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each call returns the same lazily built DAO. Its first call constructs it with this database,
   * and later calls reuse it.
   */
  internal override fun galrenoDao(): GalrenoDao = _galrenoDao.value
}
