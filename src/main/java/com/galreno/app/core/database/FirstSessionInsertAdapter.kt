/*
 * Writes one FirstSessionEntity as a new row of first_sessions. createQuery supplies the
 * six-placeholder INSERT, and bind fills those placeholders from the entity's fields in column
 * order, so the SQL column list and the bind indexes must be changed together.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class FirstSessionInsertAdapter : EntityInsertAdapter<FirstSessionEntity>() {
    protected override fun createQuery(): String =
        "INSERT INTO `first_sessions` (`ownerId`,`petId`,`stage`,`selectedDestination`," +
        "`lastActionKey`,`updatedAtEpochMillis`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: FirstSessionEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.stage)
        // Nullable fields use bindNull instead of bindText, so a null selectedDestination or
        // lastActionKey is stored as SQL NULL.
        val _tmpselectedDestination: String? = entity.selectedDestination
        if (_tmpselectedDestination == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, _tmpselectedDestination)
        }
        val _tmplastActionKey: String? = entity.lastActionKey
        if (_tmplastActionKey == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, _tmplastActionKey)
        }
        statement.bindLong(6, entity.updatedAtEpochMillis)
    }
}
