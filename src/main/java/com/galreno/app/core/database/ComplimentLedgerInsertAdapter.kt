/*
 * Binds one entity into a five-column INSERT OR IGNORE on compliment_ledger. Every field is
 * non-null, so each placeholder gets text or a long directly.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class ComplimentLedgerInsertAdapter : EntityInsertAdapter<ComplimentLedgerEntity>() {
  /**
   * A conflicting row is skipped, so the entry already stored is kept.
   */
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `compliment_ledger` (`ownerId`,`petId`,`normalizedKey`,`complimentKey`,`createdAtEpochMillis`) VALUES (?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ComplimentLedgerEntity) {
    statement.bindText(1, entity.ownerId)
    statement.bindText(2, entity.petId)
    statement.bindText(3, entity.normalizedKey)
    statement.bindText(4, entity.complimentKey)
    statement.bindLong(5, entity.createdAtEpochMillis)
  }
}
