/*
 * Writes a PendingCreateGenerationEntity into pending_create_generations with INSERT OR REPLACE.
 * createQuery fixes the column order, and bind fills the fourteen placeholders to match it.
 * bindNullableText writes SQL NULL for absent text, and the two enums pass through
 * DatabaseTypeConverters.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * REPLACE writes the whole pending create over the row under the same owner and request key.
 * stage and backendState are stored by enum name, as DatabaseTypeConverters does.
 */
internal class PendingCreateGenerationInsertAdapter : EntityInsertAdapter<PendingCreateGenerationEntity>() {
    /**
     * A single converter instance serves every bind, turning stage and backendState into their
     * stored names.
     */
    private val converters = DatabaseTypeConverters()

    /**
     * REPLACE removes the conflicting row and inserts the new one, so every column takes the value
     * in the entity being saved. No field is kept from the old row.
     */
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `pending_create_generations` (`ownerId`,`petId`,`requestKey`,`backendJobId`,`stage`," +
        "`description`,`name`,`personality`,`fear`,`favoriteItem`,`currentStep`,`updatedAtEpochMillis`," +
        "`backendState`,`backendErrorCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PendingCreateGenerationEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.requestKey)
        bindNullableText(statement, 4, entity.backendJobId)
        statement.bindText(5, converters.pendingCreateStageToStorage(entity.stage))
        statement.bindText(6, entity.description)
        bindNullableText(statement, 7, entity.name)
        bindNullableText(statement, 8, entity.personality)
        bindNullableText(statement, 9, entity.fear)
        bindNullableText(statement, 10, entity.favoriteItem)
        // currentStep is widened to Long because bindLong is the integer binder. The value does
        // not change.
        statement.bindLong(11, entity.currentStep.toLong())
        statement.bindLong(12, entity.updatedAtEpochMillis)
        statement.bindText(13, converters.pendingBackendStateToStorage(entity.backendState))
        bindNullableText(statement, 14, entity.backendErrorCode)
    }

    private fun bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
        if (value == null) {
            statement.bindNull(index)
        } else {
            statement.bindText(index, value)
        }
    }
}
