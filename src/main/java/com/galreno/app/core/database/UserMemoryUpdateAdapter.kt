/*
 * Overwrites one user_memories row with a UserMemoryEntity. The UPDATE sets all seventeen columns
 * and matches the row by ownerId, petId and memoryId. bind fills twenty placeholders: the first
 * seventeen in SET order and the last three with the key. Indexes 1 to 17 are bound step for step
 * as in UserMemoryInsertAdapter, so a column change needs both adapters edited the same way.
 */
package com.galreno.app.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class UserMemoryUpdateAdapter : EntityDeleteOrUpdateAdapter<UserMemoryEntity>() {
    protected override fun createQuery(): String =
        "UPDATE `user_memories` SET `ownerId` = ?,`petId` = ?,`memoryId` = ?,`kind` = ?," +
        "`text` = ?,`normalizedKey` = ?,`confidence` = ?,`importance` = ?," +
        "`memoryClass` = ?,`recordedAtEpochMillis` = ?,`occurredAtEpochMillis` = ?," +
        "`dueAtEpochMillis` = ?,`expiresAtEpochMillis` = ?," +
        "`lastMentionedAtEpochMillis` = ?,`mentionCount` = ?,`tagsJson` = ?," +
        "`updatedAtEpochMillis` = ? WHERE `ownerId` = ? AND `petId` = ? AND `memoryId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: UserMemoryEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.memoryId)
        statement.bindText(4, entity.kind)
        statement.bindText(5, entity.text)
        statement.bindText(6, entity.normalizedKey)
        statement.bindDouble(7, entity.confidence.toDouble())
        statement.bindDouble(8, entity.importance.toDouble())
        statement.bindText(9, entity.memoryClass)
        statement.bindLong(10, entity.recordedAtEpochMillis)
        // A null optional timestamp is written as SQL NULL. For example, an update with
        // dueAtEpochMillis null clears a due time the row had.
        val _tmpoccurredAtEpochMillis: Long? = entity.occurredAtEpochMillis
        if (_tmpoccurredAtEpochMillis == null) {
            statement.bindNull(11)
        } else {
            statement.bindLong(11, _tmpoccurredAtEpochMillis)
        }
        val _tmpdueAtEpochMillis: Long? = entity.dueAtEpochMillis
        if (_tmpdueAtEpochMillis == null) {
            statement.bindNull(12)
        } else {
            statement.bindLong(12, _tmpdueAtEpochMillis)
        }
        val _tmpexpiresAtEpochMillis: Long? = entity.expiresAtEpochMillis
        if (_tmpexpiresAtEpochMillis == null) {
            statement.bindNull(13)
        } else {
            statement.bindLong(13, _tmpexpiresAtEpochMillis)
        }
        val _tmplastMentionedAtEpochMillis: Long? = entity.lastMentionedAtEpochMillis
        if (_tmplastMentionedAtEpochMillis == null) {
            statement.bindNull(14)
        } else {
            statement.bindLong(14, _tmplastMentionedAtEpochMillis)
        }
        // mentionCount and updatedAtEpochMillis are written as given; nothing here increments them
        // or compares them with the stored row.
        statement.bindLong(15, entity.mentionCount.toLong())
        statement.bindText(16, entity.tagsJson)
        statement.bindLong(17, entity.updatedAtEpochMillis)
        // The key values come from the same entity, so the matched row keeps its key. If no row
        // has this ownerId, petId and memoryId, nothing changes.
        statement.bindText(18, entity.ownerId)
        statement.bindText(19, entity.petId)
        statement.bindText(20, entity.memoryId)
    }
}
