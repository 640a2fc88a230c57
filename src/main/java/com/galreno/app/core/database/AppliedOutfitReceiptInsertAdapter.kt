/*
 * Maps an AppliedOutfitReceiptEntity onto one applied_outfit_receipts row: Room takes the SQL from
 * createQuery and calls bind for each entity to fill placeholders 1 to 7 in column order.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class AppliedOutfitReceiptInsertAdapter : EntityInsertAdapter<AppliedOutfitReceiptEntity>() {

    /**
     * OR IGNORE keeps a clashing row that is already stored and drops the new receipt without an
     * error.
     */
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `applied_outfit_receipts` (`ownerId`,`petId`,`requestKey`,`assetSetId`,`displayItem`,`appliedAtEpochMillis`,`notifiedAtEpochMillis`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: AppliedOutfitReceiptEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.requestKey)
        statement.bindText(4, entity.assetSetId)
        statement.bindText(5, entity.displayItem)
        statement.bindLong(6, entity.appliedAtEpochMillis)
        // A null notification time is stored as SQL NULL at placeholder 7, not as 0.
        val _tmpNotifiedAtEpochMillis = entity.notifiedAtEpochMillis
        if (_tmpNotifiedAtEpochMillis == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, _tmpNotifiedAtEpochMillis)
        }
    }
}
