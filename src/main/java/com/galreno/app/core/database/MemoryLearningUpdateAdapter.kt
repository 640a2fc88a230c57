/*
 * Overwrites one memory_learnings row with a MemoryLearningEntity. The UPDATE in createQuery sets
 * all fourteen columns and selects the row by ownerId, petId and learningId. bind fills seventeen
 * placeholders: the first fourteen in SET order and the last three with the key.
 */
package com.galreno.app.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class MemoryLearningUpdateAdapter : EntityDeleteOrUpdateAdapter<MemoryLearningEntity>() {
    protected override fun createQuery(): String =
        "UPDATE `memory_learnings` SET `ownerId` = ?,`petId` = ?,`learningId` = ?," +
        "`status` = ?,`observation` = ?,`patternKey` = ?,`kind` = ?,`confidence` = ?," +
        "`importance` = ?,`recurrenceCount` = ?,`firstSeenAtEpochMillis` = ?," +
        "`lastSeenAtEpochMillis` = ?,`occurredAtEpochMillis` = ?,`dueAtEpochMillis` = ? " +
        "WHERE `ownerId` = ? AND `petId` = ? AND `learningId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: MemoryLearningEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.learningId)
        statement.bindText(4, entity.status)
        statement.bindText(5, entity.observation)
        // A null patternKey or kind is written as SQL NULL, so an update clears any value the row
        // held in that column.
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
        // The converted Double and Long values are what the SET clause writes for confidence,
        // importance and recurrenceCount.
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
        // The WHERE key comes from the same entity as the SET values, so only the row sharing all
        // three key parts changes, and its key stays as it was. Zero rows change when no such row
        // exists.
        statement.bindText(15, entity.ownerId)
        statement.bindText(16, entity.petId)
        statement.bindText(17, entity.learningId)
    }
}
