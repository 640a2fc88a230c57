/*
 * Keeps analytics events as JSON rows in a local SQLite table keyed by event id, so they can be
 * read back oldest first for upload. record encodes an event and, in one transaction, prunes old
 * rows, inserts it and trims the table to its newest rows; loadBatch decodes up to 50 rows; delete
 * removes rows by id once they are handled. Every public method is synchronized on the instance,
 * and close releases the shared helper, so the store should not be used after closing.
 */
package com.galreno.app.core.analytics

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

class AnalyticsStore(
    context: Context,
    private val nowEpochMillis: () -> Long = System::currentTimeMillis,
) : AutoCloseable {
    private val helper = AnalyticsDatabaseHelper(context.applicationContext)
    private val json = Json {
        encodeDefaults = true
        ignoreUnknownKeys = false
        explicitNulls = false
        exceptionsWithDebugInfo = false
    }

    @Synchronized
    fun record(event: AnalyticsEvent): Boolean {
        val payload = json.encodeToString(event)
        // The limit is on UTF-8 bytes, not characters; an event whose payload exceeds 4096 bytes
        // is refused with false before the database is opened.
        if (payload.toByteArray(Charsets.UTF_8).size > MaxEventBytes) return false
        val database = helper.writableDatabase
        database.beginTransaction()
        return try {
            // Drop events older than seven days.
            database.delete(
                Table,
                "$CreatedColumn < ?",
                arrayOf((nowEpochMillis() - 604_800_000L).toString()),
            )
            // CONFLICT_IGNORE turns a duplicate event id into a no-op that returns -1, so
            // recording the same event twice keeps the first row and reports false.
            val inserted = database.insertWithOnConflict(
                Table,
                null,
                ContentValues().apply {
                    put(EventIdColumn, event.eventId)
                    put(CreatedColumn, event.occurredAtEpochMillis)
                    put(PayloadColumn, payload)
                },
                SQLiteDatabase.CONFLICT_IGNORE,
            ) != -1L
            // Keep only the newest 1000 events.
            database.execSQL(
                "DELETE FROM $Table WHERE rowid NOT IN (SELECT rowid FROM $Table ORDER BY $CreatedColumn DESC, rowid DESC LIMIT ?)",
                arrayOf(1000),
            )
            // Only after this does endTransaction commit; an exception above skips it, so the
            // pruning and the insert are rolled back together.
            database.setTransactionSuccessful()
            inserted
        } finally {
            database.endTransaction()
        }
    }

    @Synchronized
    fun loadBatch(limit: Int = 50): List<AnalyticsEvent> {
        // A limit outside 1..50 throws IllegalArgumentException.
        require(limit in 1..50)
        val events = mutableListOf<AnalyticsEvent>()
        // Ordering by created time and then rowid gives oldest-first batches with a stable order
        // for equal times.
        helper.readableDatabase.query(
            Table,
            arrayOf(PayloadColumn),
            null,
            null,
            null,
            null,
            "$CreatedColumn ASC, rowid ASC",
            limit.toString(),
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // A payload that fails to decode is left out of the result but not removed from
                // the table, so a batch can hold fewer events than the limit.
                val event = try {
                    json.decodeFromString<AnalyticsEvent>(cursor.getString(0))
                } catch (e: SerializationException) {
                    null
                } catch (e: IllegalArgumentException) {
                    null
                }
                if (event != null) events += event
            }
        }
        return events
    }

    @Synchronized
    fun delete(eventIds: Collection<String>) {
        if (eventIds.isEmpty()) return
        // Ids are bound in chunks of 100 to bound the placeholder count per statement; 250 ids run
        // three deletes of 100, 100 and 50, each as its own statement.
        eventIds.chunked(100).forEach { chunk ->
            val placeholders = List(chunk.size) { "?" }.joinToString(",")
            helper.writableDatabase.delete(Table, "$EventIdColumn IN ($placeholders)", chunk.toTypedArray())
        }
    }

    @Synchronized
    fun clear(): Boolean = runCatching {
        helper.writableDatabase.delete(Table, null, null)
        true
    }.getOrDefault(false)

    @Synchronized
    override fun close() {
        helper.close()
    }

    private class AnalyticsDatabaseHelper(context: Context) : SQLiteOpenHelper(
        context,
        DatabaseName,
        null,
        DatabaseVersion,
    ) {
        override fun onConfigure(db: SQLiteDatabase) {
            super.onConfigure(db)
            // Write-ahead logging lets reads continue while a write is in progress.
            db.enableWriteAheadLogging()
        }

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $Table ($EventIdColumn TEXT NOT NULL PRIMARY KEY, $CreatedColumn INTEGER NOT NULL, $PayloadColumn TEXT NOT NULL)",
            )
            // The index on created time serves both the age pruning and the ordered batch reads.
            db.execSQL("CREATE INDEX ${Table}_created ON $Table($CreatedColumn)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Raising the version without a migration makes opening the database throw
            // IllegalStateException.
            error("No analytics database migration from $oldVersion to $newVersion")
        }
    }

    private companion object {
        const val DatabaseName = "galreno_analytics.db"
        const val DatabaseVersion = 1
        const val Table = "analytics_events"
        const val EventIdColumn = "event_id"
        const val CreatedColumn = "created_at_epoch_millis"
        const val PayloadColumn = "payload_json"
        const val MaxEventBytes = 4 * 1024
    }
}
