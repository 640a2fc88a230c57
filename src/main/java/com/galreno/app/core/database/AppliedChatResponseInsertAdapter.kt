/*
 * Writes one row into applied_chat_responses. createQuery supplies six positional placeholders,
 * and bind fills them from the entity in column order.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class AppliedChatResponseInsertAdapter : EntityInsertAdapter<AppliedChatResponseEntity>() {
  /**
   * OR IGNORE means a row that breaks a uniqueness or key constraint is dropped without error, and
   * the stored row stays unchanged.
   */
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `applied_chat_responses` (`ownerId`,`petId`,`requestKey`,`happinessDelta`,`complimentKey`,`appliedAtEpochMillis`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: AppliedChatResponseEntity) {
    statement.bindText(1, entity.ownerId)
    statement.bindText(2, entity.petId)
    statement.bindText(3, entity.requestKey)
    statement.bindLong(4, entity.happinessDelta.toLong())
    // A null compliment key is bound as SQL NULL instead of text.
    val _tmpComplimentKey: String? = entity.complimentKey
    if (_tmpComplimentKey == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpComplimentKey)
    }
    statement.bindLong(6, entity.appliedAtEpochMillis)
  }
}
