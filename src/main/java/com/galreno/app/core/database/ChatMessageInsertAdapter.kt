/*
 * Writes a ChatMessageEntity as a chat_messages row, binding its six columns in query order
 * through Room's insert adapter.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class ChatMessageInsertAdapter : EntityInsertAdapter<ChatMessageEntity>() {

    /**
     * OR REPLACE deletes a clashing row and inserts this one, so writing a message again rewrites
     * its role, text and time.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `chat_messages` (`ownerId`,`petId`,`messageId`,`role`,`text`,`createdAtEpochMillis`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ChatMessageEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.messageId)
        statement.bindText(4, entity.role)
        statement.bindText(5, entity.text)
        statement.bindLong(6, entity.createdAtEpochMillis)
    }
}
