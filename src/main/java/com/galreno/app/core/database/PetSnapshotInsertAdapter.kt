/*
 * Maps a PetSnapshotEntity onto a 29-column pet_snapshots row for Room's insert adapter.
 * createQuery gives the statement once, and bind fills each placeholder by position, so the n-th
 * bind call must target the n-th column in the list. Identity, description, name, stage, stage
 * label, mood, message, the stats, tap progress and the tick and update times are always bound as
 * values. The media URLs, the character JSON, personality, fear, favorite item and the death time
 * may be NULL.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class PetSnapshotInsertAdapter : EntityInsertAdapter<PetSnapshotEntity>() {
    /**
     * This statement has no conflict clause, unlike the receipt adapters, so inserting a snapshot
     * that clashes with an existing row on a unique or primary key fails with a constraint error
     * instead of skipping or replacing that row.
     */
    protected override fun createQuery(): String =
        "INSERT INTO `pet_snapshots` (`ownerId`,`petId`,`assetSetId`,`description`,`name`,`stage`,`stageLabel`,`mood`,`experience`,`hunger`,`happiness`,`energy`,`message`,`petTapProgress`,`generatedAt`,`videoUrl`,`sadVideoUrl`,`happyVideoUrl`,`blinkImageUrl`,`spriteSheetUrl`,`characterBibleJson`,`hungerTickAtEpochMillis`,`happinessTickAtEpochMillis`,`energyTickAtEpochMillis`,`updatedAtEpochMillis`,`personality`,`fear`,`favoriteItem`,`diedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PetSnapshotEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.assetSetId)
        statement.bindText(4, entity.description)
        statement.bindText(5, entity.name)
        statement.bindText(6, entity.stage)
        statement.bindText(7, entity.stageLabel)
        statement.bindText(8, entity.mood)
        // The stats are Int in the entity and widen to Long for bindLong; a hunger of 75 is stored
        // as the integer 75, with no range check here.
        statement.bindLong(9, entity.experience.toLong())
        statement.bindLong(10, entity.hunger.toLong())
        statement.bindLong(11, entity.happiness.toLong())
        statement.bindLong(12, entity.energy.toLong())
        statement.bindText(13, entity.message)
        statement.bindLong(14, entity.petTapProgress.toLong())
        // Every nullable text column follows one pattern: read the field once into a typed local,
        // bind NULL when it is absent, and otherwise bind the text; an absent generatedAt stores
        // NULL at placeholder 15.
        val _tmpGeneratedAt: String? = entity.generatedAt
        if (_tmpGeneratedAt == null) {
            statement.bindNull(15)
        } else {
            statement.bindText(15, _tmpGeneratedAt)
        }
        val _tmpVideoUrl: String? = entity.videoUrl
        if (_tmpVideoUrl == null) {
            statement.bindNull(16)
        } else {
            statement.bindText(16, _tmpVideoUrl)
        }
        val _tmpSadVideoUrl: String? = entity.sadVideoUrl
        if (_tmpSadVideoUrl == null) {
            statement.bindNull(17)
        } else {
            statement.bindText(17, _tmpSadVideoUrl)
        }
        val _tmpHappyVideoUrl: String? = entity.happyVideoUrl
        if (_tmpHappyVideoUrl == null) {
            statement.bindNull(18)
        } else {
            statement.bindText(18, _tmpHappyVideoUrl)
        }
        val _tmpBlinkImageUrl: String? = entity.blinkImageUrl
        if (_tmpBlinkImageUrl == null) {
            statement.bindNull(19)
        } else {
            statement.bindText(19, _tmpBlinkImageUrl)
        }
        val _tmpSpriteSheetUrl: String? = entity.spriteSheetUrl
        if (_tmpSpriteSheetUrl == null) {
            statement.bindNull(20)
        } else {
            statement.bindText(20, _tmpSpriteSheetUrl)
        }
        val _tmpCharacterBibleJson: String? = entity.characterBibleJson
        if (_tmpCharacterBibleJson == null) {
            statement.bindNull(21)
        } else {
            statement.bindText(21, _tmpCharacterBibleJson)
        }
        // The three tick times and updatedAtEpochMillis are non-null Long values, bound directly
        // at placeholders 22 to 25.
        statement.bindLong(22, entity.hungerTickAtEpochMillis)
        statement.bindLong(23, entity.happinessTickAtEpochMillis)
        statement.bindLong(24, entity.energyTickAtEpochMillis)
        statement.bindLong(25, entity.updatedAtEpochMillis)
        val _tmpPersonality: String? = entity.personality
        if (_tmpPersonality == null) {
            statement.bindNull(26)
        } else {
            statement.bindText(26, _tmpPersonality)
        }
        val _tmpFear: String? = entity.fear
        if (_tmpFear == null) {
            statement.bindNull(27)
        } else {
            statement.bindText(27, _tmpFear)
        }
        val _tmpFavoriteItem: String? = entity.favoriteItem
        if (_tmpFavoriteItem == null) {
            statement.bindNull(28)
        } else {
            statement.bindText(28, _tmpFavoriteItem)
        }
        // diedAtEpochMillis is the only nullable Long in this row; a null value stores NULL at
        // placeholder 29 rather than 0.
        val _tmpDiedAtEpochMillis: Long? = entity.diedAtEpochMillis
        if (_tmpDiedAtEpochMillis == null) {
            statement.bindNull(29)
        } else {
            statement.bindLong(29, _tmpDiedAtEpochMillis)
        }
    }
}
