/*
 * Stores a PendingChatEntity as a pending_chats row. createQuery gives an eight-placeholder
 * INSERT, and bind fills it from the entity in column order, writing SQL NULL for a missing
 * responseText, completedAtEpochMillis or requestPayloadJson.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class PendingChatInsertAdapter : EntityInsertAdapter<PendingChatEntity>() {
    /**
     * With INSERT OR IGNORE, a row that breaks a uniqueness constraint is skipped without error.
     * The stored row, including any responseText already saved, stays unchanged.
     */
    protected override fun createQuery(): String =
        "INSERT OR IGNORE INTO `pending_chats` (`ownerId`,`petId`,`requestKey`,`message`," +
        "`createdAtEpochMillis`,`responseText`,`completedAtEpochMillis`,`requestPayloadJson`) " +
        "VALUES (?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PendingChatEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.requestKey)
        statement.bindText(4, entity.message)
        statement.bindLong(5, entity.createdAtEpochMillis)
        val _tmpresponseText: String? = entity.responseText
        if (_tmpresponseText == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpresponseText)
        }
        val _tmpcompletedAtEpochMillis: Long? = entity.completedAtEpochMillis
        if (_tmpcompletedAtEpochMillis == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, _tmpcompletedAtEpochMillis)
        }
        val _tmprequestPayloadJson: String? = entity.requestPayloadJson
        if (_tmprequestPayloadJson == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmprequestPayloadJson)
        }
    }
}
