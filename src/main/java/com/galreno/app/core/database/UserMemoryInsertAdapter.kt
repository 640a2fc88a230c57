/*
 * Inserts a UserMemoryEntity into user_memories. createQuery lists seventeen columns with one
 * placeholder each, and bind fills indexes 1 to 17 in that order. Text fields and counts are bound
 * directly, the two scores as Double, and the four optional timestamps as SQL NULL when the entity
 * has none.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class UserMemoryInsertAdapter : EntityInsertAdapter<UserMemoryEntity>() {
    /**
     * This is a plain INSERT without a conflict clause. A row that breaks a uniqueness constraint
     * of the table makes the statement fail instead of overwriting the stored row.
     */
    protected override fun createQuery(): String =
        "INSERT INTO `user_memories` (`ownerId`,`petId`,`memoryId`,`kind`,`text`," +
        "`normalizedKey`,`confidence`,`importance`,`memoryClass`,`recordedAtEpochMillis`," +
        "`occurredAtEpochMillis`,`dueAtEpochMillis`,`expiresAtEpochMillis`," +
        "`lastMentionedAtEpochMillis`,`mentionCount`,`tagsJson`,`updatedAtEpochMillis`) " +
        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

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
        // occurredAt, dueAt, expiresAt and lastMentionedAt, at indexes 11 to 14, may each be null
        // on its own, and each null is stored as SQL NULL.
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
        // mentionCount is converted with toLong, and tagsJson is bound as text exactly as given,
        // with no parsing here.
        statement.bindLong(15, entity.mentionCount.toLong())
        statement.bindText(16, entity.tagsJson)
        statement.bindLong(17, entity.updatedAtEpochMillis)
    }
}
