/*
 * Inserts one outfit_mood_images row, binding five required text fields to the placeholders in the
 * order of the column list.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class OutfitMoodImageInsertAdapter : EntityInsertAdapter<OutfitMoodImageEntity>() {
  /**
   * Plain INSERT has no conflict clause, so a row that breaks a table constraint makes SQLite
   * abort the statement with an error rather than skip or replace it.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `outfit_mood_images` (`ownerId`,`requestKey`,`stage`,`mood`,`url`) VALUES (?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: OutfitMoodImageEntity) {
    statement.bindText(1, entity.ownerId)
    statement.bindText(2, entity.requestKey)
    statement.bindText(3, entity.stage)
    statement.bindText(4, entity.mood)
    statement.bindText(5, entity.url)
  }
}
