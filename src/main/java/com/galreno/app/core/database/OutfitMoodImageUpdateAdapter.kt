/*
 * Updates an outfit_mood_images row in place. bind fills the five SET values, then repeats four of
 * them for the WHERE clause, so the row matched is the one sharing the entity's ownerId,
 * requestKey, stage and mood.
 */
package com.galreno.app.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class OutfitMoodImageUpdateAdapter : EntityDeleteOrUpdateAdapter<OutfitMoodImageEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `outfit_mood_images` SET `ownerId` = ?,`requestKey` = ?,`stage` = ?,`mood` = ?,`url` = ? WHERE `ownerId` = ? AND `requestKey` = ? AND `stage` = ? AND `mood` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: OutfitMoodImageEntity) {
    statement.bindText(1, entity.ownerId)
    statement.bindText(2, entity.requestKey)
    statement.bindText(3, entity.stage)
    statement.bindText(4, entity.mood)
    statement.bindText(5, entity.url)
    // Indexes 6 to 9 reuse the same four fields, so the SET writes those columns back unchanged
    // and only url can differ. If no row matches, nothing is written.
    statement.bindText(6, entity.ownerId)
    statement.bindText(7, entity.requestKey)
    statement.bindText(8, entity.stage)
    statement.bindText(9, entity.mood)
  }
}
