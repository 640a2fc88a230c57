/*
 * Updates the pet_mood_images row matched on ownerId, petId, stage and mood. The five SET values
 * are bound first, and the four match values are bound at indexes 6 to 9.
 */
package com.galreno.app.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST")
public class PetMoodImageUpdateAdapter : EntityDeleteOrUpdateAdapter<PetMoodImageEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `pet_mood_images` SET `ownerId` = ?,`petId` = ?,`stage` = ?,`mood` = ?,`url` = ? WHERE `ownerId` = ? AND `petId` = ? AND `stage` = ? AND `mood` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: PetMoodImageEntity) {
    statement.bindText(1, entity.ownerId)
    statement.bindText(2, entity.petId)
    statement.bindText(3, entity.stage)
    statement.bindText(4, entity.mood)
    // The key columns are rewritten with the same values they are matched on, so in effect only
    // url changes. When no row matches, the table is left untouched.
    statement.bindText(5, entity.url)
    statement.bindText(6, entity.ownerId)
    statement.bindText(7, entity.petId)
    statement.bindText(8, entity.stage)
    statement.bindText(9, entity.mood)
  }
}
