/*
 * Binds a PendingTravelVideoEntity to an INSERT OR IGNORE into pending_travel_videos. createQuery
 * names nine columns, and bind fills them in the same order. backendJobId and backendErrorCode
 * become SQL NULL when they are absent.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * IGNORE keeps the first travel request under an owner and request key; a replay inserts nothing.
 * backendState is stored by enum name, as DatabaseTypeConverters does.
 */
internal class PendingTravelVideoInsertAdapter : EntityInsertAdapter<PendingTravelVideoEntity>() {
    private val converters = DatabaseTypeConverters()

    /**
     * With IGNORE, replaying a travel request under an existing owner and request key inserts
     * nothing, so the prompt and accepted time keep their first values.
     */
    protected override fun createQuery(): String =
        "INSERT OR IGNORE INTO `pending_travel_videos` (`ownerId`,`petId`,`requestKey`,`localJobId`,`backendJobId`," +
        "`prompt`,`acceptedAtEpochMillis`,`backendState`,`backendErrorCode`) VALUES (?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PendingTravelVideoEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.requestKey)
        statement.bindText(4, entity.localJobId)
        val _tmpBackendJobId: String? = entity.backendJobId
        if (_tmpBackendJobId == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, _tmpBackendJobId)
        }
        statement.bindText(6, entity.prompt)
        statement.bindLong(7, entity.acceptedAtEpochMillis)
        // The enum is written by its name, the same form the column's Pending default uses.
        statement.bindText(8, converters.pendingBackendStateToStorage(entity.backendState))
        val _tmpBackendErrorCode: String? = entity.backendErrorCode
        if (_tmpBackendErrorCode == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, _tmpBackendErrorCode)
        }
    }
}
