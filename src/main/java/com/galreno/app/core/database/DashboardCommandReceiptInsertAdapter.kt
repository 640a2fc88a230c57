/*
 * Stores one row of dashboard_command_receipts. createQuery lists twelve columns, and bind walks
 * them in the same order, so placeholder n receives the nth column. The six optional fields each
 * pass through a null check that binds SQL NULL instead of a value. An insert that conflicts with
 * an existing row on a constraint is ignored.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class DashboardCommandReceiptInsertAdapter : EntityInsertAdapter<DashboardCommandReceiptEntity>() {
  /**
   * Positions are matched only by index, so adding or reordering a column needs the same change
   * here and in bind.
   */
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `dashboard_command_receipts` (`ownerId`,`petId`,`requestKey`,`commandType`,`payloadFingerprint`,`originFirstSessionStage`,`food`,`audioIndex`,`reply`,`explicitPortionsJson`,`autoAdvanceDelayMillis`,`createdAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: DashboardCommandReceiptEntity) {
    statement.bindText(1, entity.ownerId)
    statement.bindText(2, entity.petId)
    statement.bindText(3, entity.requestKey)
    statement.bindText(4, entity.commandType)
    statement.bindText(5, entity.payloadFingerprint)
    val _tmpOriginFirstSessionStage: String? = entity.originFirstSessionStage
    if (_tmpOriginFirstSessionStage == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpOriginFirstSessionStage)
    }
    val _tmpFood: String? = entity.food
    if (_tmpFood == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpFood)
    }
    // The Int audio index is widened to Long because the statement binds integers as 64-bit
    // values; for example, 3 is bound as 3L.
    val _tmpAudioIndex: Int? = entity.audioIndex
    if (_tmpAudioIndex == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpAudioIndex.toLong())
    }
    val _tmpReply: String? = entity.reply
    if (_tmpReply == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpReply)
    }
    val _tmpExplicitPortionsJson: String? = entity.explicitPortionsJson
    if (_tmpExplicitPortionsJson == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpExplicitPortionsJson)
    }
    // A null delay stays NULL in the row, which keeps it distinct from an explicit zero.
    val _tmpAutoAdvanceDelayMillis: Long? = entity.autoAdvanceDelayMillis
    if (_tmpAutoAdvanceDelayMillis == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, _tmpAutoAdvanceDelayMillis)
    }
    // The creation time is required and is bound last, at index 12.
    statement.bindLong(12, entity.createdAtEpochMillis)
  }
}
