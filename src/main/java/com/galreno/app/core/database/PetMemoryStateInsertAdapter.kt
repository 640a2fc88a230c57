/*
 * Saves the state for one owner and pet as a single nine-column row of pet_memory_state. bind
 * copies the entity field by field into positional placeholders. summary, userProfile and the
 * three last-run timestamps may be null and bind as SQL NULL. proactiveLogJson and the update time
 * are always bound with values.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class PetMemoryStateInsertAdapter : EntityInsertAdapter<PetMemoryStateEntity>() {
  /**
   * OR REPLACE deletes any row this one conflicts with on a constraint, then inserts it. Saving
   * therefore overwrites the whole prior state, and any nullable field that is null becomes NULL
   * in the stored row.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `pet_memory_state` (`ownerId`,`petId`,`summary`,`userProfile`,`lastExtractionAtEpochMillis`,`lastConsolidationAtEpochMillis`,`lastProactiveAtEpochMillis`,`proactiveLogJson`,`updatedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: PetMemoryStateEntity) {
    statement.bindText(1, entity.ownerId)
    statement.bindText(2, entity.petId)
    val _tmpSummary: String? = entity.summary
    if (_tmpSummary == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpSummary)
    }
    val _tmpUserProfile: String? = entity.userProfile
    if (_tmpUserProfile == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpUserProfile)
    }
    // A null timestamp is stored as NULL rather than 0, so the column keeps an absent time apart
    // from the epoch instant.
    val _tmpLastExtractionAtEpochMillis: Long? = entity.lastExtractionAtEpochMillis
    if (_tmpLastExtractionAtEpochMillis == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, _tmpLastExtractionAtEpochMillis)
    }
    val _tmpLastConsolidationAtEpochMillis: Long? = entity.lastConsolidationAtEpochMillis
    if (_tmpLastConsolidationAtEpochMillis == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpLastConsolidationAtEpochMillis)
    }
    val _tmpLastProactiveAtEpochMillis: Long? = entity.lastProactiveAtEpochMillis
    if (_tmpLastProactiveAtEpochMillis == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmpLastProactiveAtEpochMillis)
    }
    statement.bindText(8, entity.proactiveLogJson)
    // The update time is required and takes the last placeholder, index 9.
    statement.bindLong(9, entity.updatedAtEpochMillis)
  }
}
