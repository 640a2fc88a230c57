/*
 * Rewrites an existing first_sessions row from a FirstSessionEntity. The UPDATE in createQuery
 * sets all six columns and matches the row by ownerId and petId, and bind fills the eight
 * placeholders in that order.
 */
package com.galreno.app.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class FirstSessionUpdateAdapter : EntityDeleteOrUpdateAdapter<FirstSessionEntity>() {
    protected override fun createQuery(): String =
        "UPDATE `first_sessions` SET `ownerId` = ?,`petId` = ?,`stage` = ?," +
        "`selectedDestination` = ?,`lastActionKey` = ?,`updatedAtEpochMillis` = ? " +
        "WHERE `ownerId` = ? AND `petId` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: FirstSessionEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.stage)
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
        // Placeholders 7 and 8 repeat the entity's own ownerId and petId, so the key columns are
        // set to the values they already match. An entity with no stored row updates nothing.
        statement.bindText(7, entity.ownerId)
        statement.bindText(8, entity.petId)
    }
}
