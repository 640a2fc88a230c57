/*
 * Inserts a PetMoodImageEntity into pet_mood_images, binding its five text fields to the
 * placeholders in the order of createQuery's column list. None of these fields is treated as
 * nullable, so there is no bindNull branch.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class PetMoodImageInsertAdapter : EntityInsertAdapter<PetMoodImageEntity>() {
    protected override fun createQuery(): String =
        "INSERT INTO `pet_mood_images` (`ownerId`,`petId`,`stage`,`mood`,`url`) " +
        "VALUES (?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PetMoodImageEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.stage)
        statement.bindText(4, entity.mood)
        statement.bindText(5, entity.url)
    }
}
