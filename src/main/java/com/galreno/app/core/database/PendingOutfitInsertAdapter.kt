/*
 * Binds a PendingOutfitEntity to an INSERT OR IGNORE into pending_outfits. createQuery lists
 * twelve columns, and bind fills them in that order. bindNullableText writes SQL NULL for the
 * three optional text fields.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * IGNORE keeps the first reservation under an owner and request key; a replay inserts nothing.
 * backendState is stored by enum name, as DatabaseTypeConverters does.
 */
internal class PendingOutfitInsertAdapter : EntityInsertAdapter<PendingOutfitEntity>() {
    private val converters = DatabaseTypeConverters()

    /**
     * With IGNORE, a repeat under the same owner and request key leaves the stored row unchanged,
     * including its experienceCost and accepted time. This insert therefore never updates an
     * existing reservation.
     */
    protected override fun createQuery(): String =
        "INSERT OR IGNORE INTO `pending_outfits` (`ownerId`,`petId`,`requestKey`,`localJobId`,`backendJobId`," +
        "`prompt`,`baseAssetSetId`,`acceptedAtEpochMillis`,`experienceCost`,`backendState`,`backendErrorCode`," +
        "`preparedDisplayItem`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PendingOutfitEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.requestKey)
        statement.bindText(4, entity.localJobId)
        bindNullableText(statement, 5, entity.backendJobId)
        statement.bindText(6, entity.prompt)
        statement.bindText(7, entity.baseAssetSetId)
        statement.bindLong(8, entity.acceptedAtEpochMillis)
        // experienceCost is widened to Long for bindLong. The value does not change.
        statement.bindLong(9, entity.experienceCost.toLong())
        // backendState is bound as text by its enum name, the same form as the column's Pending
        // default.
        statement.bindText(10, converters.pendingBackendStateToStorage(entity.backendState))
        bindNullableText(statement, 11, entity.backendErrorCode)
        bindNullableText(statement, 12, entity.preparedDisplayItem)
    }

    private fun bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
        if (value == null) {
            statement.bindNull(index)
        } else {
            statement.bindText(index, value)
        }
    }
}
