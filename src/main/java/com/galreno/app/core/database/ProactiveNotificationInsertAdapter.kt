/*
 * Records one row in proactive_notifications. bind fills seven placeholders in column order, and
 * only the notified time may be null.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class ProactiveNotificationInsertAdapter : EntityInsertAdapter<ProactiveNotificationEntity>() {
  /**
   * A row that conflicts with a stored one on a constraint is skipped silently. Repeating an
   * insert that hits the same constraint keeps the first row.
   */
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `proactive_notifications` (`ownerId`,`petId`,`notificationId`,`reply`,`memoryIdsJson`,`createdAtEpochMillis`,`notifiedAtEpochMillis`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ProactiveNotificationEntity) {
    statement.bindText(1, entity.ownerId)
    statement.bindText(2, entity.petId)
    statement.bindText(3, entity.notificationId)
    statement.bindText(4, entity.reply)
    statement.bindText(5, entity.memoryIdsJson)
    statement.bindLong(6, entity.createdAtEpochMillis)
    // A null notified time is bound as NULL instead of a number.
    val _tmpNotifiedAtEpochMillis: Long? = entity.notifiedAtEpochMillis
    if (_tmpNotifiedAtEpochMillis == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmpNotifiedAtEpochMillis)
    }
  }
}
