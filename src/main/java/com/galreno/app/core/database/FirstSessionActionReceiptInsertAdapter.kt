/*
 * Binds a FirstSessionActionReceiptEntity into the five non-null columns of
 * first_session_action_receipts for Room's insert adapter.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class FirstSessionActionReceiptInsertAdapter : EntityInsertAdapter<FirstSessionActionReceiptEntity>() {

    /**
     * OR IGNORE silently drops a second receipt that clashes on a key, and the first applied time
     * stays in place.
     */
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `first_session_action_receipts` (`ownerId`,`petId`,`actionKey`,`actionKind`,`appliedAtEpochMillis`) VALUES (?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: FirstSessionActionReceiptEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.actionKey)
        statement.bindText(4, entity.actionKind)
        statement.bindLong(5, entity.appliedAtEpochMillis)
    }
}
