package com.galreno.app.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * The app's local store at schema version 12. GalrenoDatabase_Impl holds the schema. Both activities
 * use the process's one instance, which GalrenoApplication holds and nothing closes; workers,
 * receivers and the privacy deletion open their own with build and close it when done. The instances
 * tell each other of their writes, so what a worker stores reaches the flows an open screen observes.
 */
@Database(
    version = 12,
    entities = [
        PetSnapshotEntity::class, PendingCreateGenerationEntity::class, PendingOutfitEntity::class,
        PendingTravelVideoEntity::class, AppliedStoryReceiptEntity::class, PetMoodImageEntity::class,
        TravelVideoAssetEntity::class, OutfitMediaOutcomeEntity::class, OutfitMoodImageEntity::class,
        AppliedOutfitReceiptEntity::class, ScheduledStoryEntity::class, FirstSessionEntity::class,
        FirstSessionActionReceiptEntity::class, ChatMessageEntity::class, PendingChatEntity::class,
        DashboardCommandReceiptEntity::class, ComplimentLedgerEntity::class,
        AppliedChatResponseEntity::class, UserMemoryEntity::class, MemoryLearningEntity::class,
        PetMemoryStateEntity::class, ProactiveNotificationEntity::class,
        NotificationOutboxEntity::class, EventHistoryViewEntity::class,
    ],
)
@TypeConverters(DatabaseTypeConverters::class)
abstract class GalrenoDatabase : RoomDatabase() {
    internal abstract fun galrenoDao(): GalrenoDao

    companion object {
        /** The file name of the database in the app's database folder. */
        const val DatabaseName: String = "galreno.db"

        fun build(context: Context): GalrenoDatabase =
            Room.databaseBuilder(context.applicationContext, GalrenoDatabase::class.java, DatabaseName)
                .enableMultiInstanceInvalidation()
                .build()
    }
}
