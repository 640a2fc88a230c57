/*
 * Binds a NotificationOutboxEntity to an insert into notification_outbox. createQuery gives the
 * SQL, and bind fills its ten placeholders in column order. The three nullable fields are written
 * as SQL NULL when absent.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * IGNORE keeps the first entry queued under an owner, kind and stable key; a repeat inserts
 * nothing and reports -1.
 */
internal class NotificationOutboxInsertAdapter : EntityInsertAdapter<NotificationOutboxEntity>() {
    /**
     * The column list must match the bind indices one for one. With OR IGNORE, a second enqueue
     * under the same owner, kind and stableKey leaves the first row as it was, title and body
     * included.
     */
    protected override fun createQuery(): String =
        "INSERT OR IGNORE INTO `notification_outbox` (`ownerId`,`petId`,`kind`,`stableKey`,`title`,`body`," +
        "`storyId`,`travelRequestKey`,`createdAtEpochMillis`,`notifiedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: NotificationOutboxEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.kind)
        statement.bindText(4, entity.stableKey)
        statement.bindText(5, entity.title)
        statement.bindText(6, entity.body)
        // Optional values are bound with bindNull when they are null, because bindText takes only
        // a non-null string.
        val _tmpStoryId: String? = entity.storyId
        if (_tmpStoryId == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpStoryId)
        }
        val _tmpTravelRequestKey: String? = entity.travelRequestKey
        if (_tmpTravelRequestKey == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpTravelRequestKey)
        }
        statement.bindLong(9, entity.createdAtEpochMillis)
        val _tmpNotifiedAtEpochMillis: Long? = entity.notifiedAtEpochMillis
        if (_tmpNotifiedAtEpochMillis == null) {
            statement.bindNull(10)
        } else {
            statement.bindLong(10, _tmpNotifiedAtEpochMillis)
        }
    }
}
