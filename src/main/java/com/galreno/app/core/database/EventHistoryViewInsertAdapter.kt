package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * REPLACE keeps one row per owner and pet holding the latest viewed time written.
 */
internal class EventHistoryViewInsertAdapter : EntityInsertAdapter<EventHistoryViewEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `event_history_views` (`ownerId`,`petId`,`lastViewedAtEpochMillis`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: EventHistoryViewEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindLong(3, entity.lastViewedAtEpochMillis)
    }
}
