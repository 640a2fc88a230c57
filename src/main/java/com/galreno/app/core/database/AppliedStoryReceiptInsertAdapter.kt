/*
 * Writes one AppliedStoryReceiptEntity as an applied_story_receipts row through Room's insert
 * adapter, binding its ten values in the order the column list names them.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class AppliedStoryReceiptInsertAdapter : EntityInsertAdapter<AppliedStoryReceiptEntity>() {

    /**
     * OR IGNORE leaves an earlier receipt in place on a key clash, so a repeated receipt does not
     * overwrite the first one.
     */
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `applied_story_receipts` (`ownerId`,`petId`,`receiptKey`,`travelId`,`partKey`,`experienceDelta`,`hungerDelta`,`happinessDelta`,`energyDelta`,`appliedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: AppliedStoryReceiptEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.receiptKey)
        statement.bindText(4, entity.travelId)
        statement.bindText(5, entity.partKey)
        // The Int deltas widen to Long because SQLiteStatement binds integers only as Long; a
        // delta of -5 is stored as -5.
        statement.bindLong(6, entity.experienceDelta.toLong())
        statement.bindLong(7, entity.hungerDelta.toLong())
        statement.bindLong(8, entity.happinessDelta.toLong())
        statement.bindLong(9, entity.energyDelta.toLong())
        statement.bindLong(10, entity.appliedAtEpochMillis)
    }
}
