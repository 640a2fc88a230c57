/*
 * Inserts a MemoryLearningEntity into memory_learnings using fourteen placeholders that bind fills
 * one to one, so index n takes the nth column named in createQuery. Text columns use bindText, the
 * two scores use bindDouble, and the count and timestamps use bindLong. SQL NULL is written for
 * patternKey, kind, occurredAtEpochMillis and dueAtEpochMillis when the entity has none.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class MemoryLearningInsertAdapter : EntityInsertAdapter<MemoryLearningEntity>() {
    /**
     * This is a plain INSERT with no conflict clause. A row that breaks a uniqueness constraint of
     * the table makes the statement fail instead of replacing the stored row.
     */
    protected override fun createQuery(): String =
        "INSERT INTO `memory_learnings` (`ownerId`,`petId`,`learningId`,`status`," +
        "`observation`,`patternKey`,`kind`,`confidence`,`importance`,`recurrenceCount`," +
        "`firstSeenAtEpochMillis`,`lastSeenAtEpochMillis`,`occurredAtEpochMillis`," +
        "`dueAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: MemoryLearningEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.learningId)
        statement.bindText(4, entity.status)
        statement.bindText(5, entity.observation)
        val _tmppatternKey: String? = entity.patternKey
        if (_tmppatternKey == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmppatternKey)
        }
        val _tmpkind: String? = entity.kind
        if (_tmpkind == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpkind)
        }
        statement.bindDouble(8, entity.confidence.toDouble())
        statement.bindDouble(9, entity.importance.toDouble())
        statement.bindLong(10, entity.recurrenceCount.toLong())
        statement.bindLong(11, entity.firstSeenAtEpochMillis)
        statement.bindLong(12, entity.lastSeenAtEpochMillis)
        val _tmpoccurredAtEpochMillis: Long? = entity.occurredAtEpochMillis
        if (_tmpoccurredAtEpochMillis == null) {
            statement.bindNull(13)
        } else {
            statement.bindLong(13, _tmpoccurredAtEpochMillis)
        }
        val _tmpdueAtEpochMillis: Long? = entity.dueAtEpochMillis
        if (_tmpdueAtEpochMillis == null) {
            statement.bindNull(14)
        } else {
            statement.bindLong(14, _tmpdueAtEpochMillis)
        }
    }
}
