/*
 * Turns an OutfitMediaOutcomeEntity into one outfit_media_outcomes row for Room's insert adapter.
 * createQuery names fourteen columns, and bind fills placeholders 1 to 14 in that same order. The
 * six identifying text columns and the completion time are always bound as values, while the seven
 * media fields may each be NULL. Reordering only the column list or only the bind calls would
 * store values under the wrong columns.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class OutfitMediaOutcomeInsertAdapter : EntityInsertAdapter<OutfitMediaOutcomeEntity>() {

    /**
     * OR IGNORE keeps the first stored outcome for a clashing key, so a later completion for the
     * same row is dropped without an error.
     */
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `outfit_media_outcomes` (`ownerId`,`petId`,`requestKey`,`backendJobId`,`displayItem`,`assetSetId`,`generatedAt`,`videoUrl`,`sadVideoUrl`,`happyVideoUrl`,`blinkImageUrl`,`spriteSheetUrl`,`characterBibleJson`,`completedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: OutfitMediaOutcomeEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.requestKey)
        statement.bindText(4, entity.backendJobId)
        statement.bindText(5, entity.displayItem)
        statement.bindText(6, entity.assetSetId)
        // Each nullable field is read once into a local, so the null check and the bind use the
        // same value; when the field is absent, SQL NULL is bound at that placeholder.
        val _tmpGeneratedAt = entity.generatedAt
        if (_tmpGeneratedAt == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpGeneratedAt)
        }
        val _tmpVideoUrl = entity.videoUrl
        if (_tmpVideoUrl == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpVideoUrl)
        }
        val _tmpSadVideoUrl = entity.sadVideoUrl
        if (_tmpSadVideoUrl == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, _tmpSadVideoUrl)
        }
        val _tmpHappyVideoUrl = entity.happyVideoUrl
        if (_tmpHappyVideoUrl == null) {
            statement.bindNull(10)
        } else {
            statement.bindText(10, _tmpHappyVideoUrl)
        }
        val _tmpBlinkImageUrl = entity.blinkImageUrl
        if (_tmpBlinkImageUrl == null) {
            statement.bindNull(11)
        } else {
            statement.bindText(11, _tmpBlinkImageUrl)
        }
        val _tmpSpriteSheetUrl = entity.spriteSheetUrl
        if (_tmpSpriteSheetUrl == null) {
            statement.bindNull(12)
        } else {
            statement.bindText(12, _tmpSpriteSheetUrl)
        }
        val _tmpCharacterBibleJson = entity.characterBibleJson
        if (_tmpCharacterBibleJson == null) {
            statement.bindNull(13)
        } else {
            statement.bindText(13, _tmpCharacterBibleJson)
        }
        // completedAtEpochMillis must stay at placeholder 14 to match its last place in the column
        // list.
        statement.bindLong(14, entity.completedAtEpochMillis)
    }
}
