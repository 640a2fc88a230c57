/*
 * Overwrites one pet_snapshots row with a PetSnapshotEntity. createQuery gives an UPDATE that sets
 * twenty-nine columns and matches the row by ownerId and petId. bind fills thirty-one
 * placeholders: indexes 1 to 29 follow the SET list, and 30 and 31 hold the key. Every nullable
 * field becomes SQL NULL when absent, so an update clears that column instead of keeping its old
 * value.
 */
package com.galreno.app.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class PetSnapshotUpdateAdapter : EntityDeleteOrUpdateAdapter<PetSnapshotEntity>() {
    protected override fun createQuery(): String =
        "UPDATE `pet_snapshots` SET `ownerId` = ?,`petId` = ?,`assetSetId` = ?," +
        "`description` = ?,`name` = ?,`stage` = ?,`stageLabel` = ?,`mood` = ?," +
        "`experience` = ?,`hunger` = ?,`happiness` = ?,`energy` = ?,`message` = ?," +
        "`petTapProgress` = ?,`generatedAt` = ?,`videoUrl` = ?,`sadVideoUrl` = ?," +
        "`happyVideoUrl` = ?,`blinkImageUrl` = ?,`spriteSheetUrl` = ?," +
        "`characterBibleJson` = ?,`hungerTickAtEpochMillis` = ?," +
        "`happinessTickAtEpochMillis` = ?,`energyTickAtEpochMillis` = ?," +
        "`updatedAtEpochMillis` = ?,`personality` = ?,`fear` = ?," +
        "`favoriteItem` = ?,`diedAtEpochMillis` = ? WHERE `ownerId` = ? AND `petId` = ?"

    /**
     * Binding is positional. If a column were added at index 9, experience and every later field,
     * including the key at 30 and 31, would have to shift by one.
     */
    protected override fun bind(statement: SQLiteStatement, entity: PetSnapshotEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.assetSetId)
        statement.bindText(4, entity.description)
        statement.bindText(5, entity.name)
        statement.bindText(6, entity.stage)
        statement.bindText(7, entity.stageLabel)
        statement.bindText(8, entity.mood)
        // experience, hunger, happiness, energy and petTapProgress are bound as Long through
        // toLong, the statement's only integer bind.
        statement.bindLong(9, entity.experience.toLong())
        statement.bindLong(10, entity.hunger.toLong())
        statement.bindLong(11, entity.happiness.toLong())
        statement.bindLong(12, entity.energy.toLong())
        statement.bindText(13, entity.message)
        statement.bindLong(14, entity.petTapProgress.toLong())
        // From here to index 21, each optional text field is bound as NULL when missing:
        // generatedAt, the four video and blink URLs, spriteSheetUrl and characterBibleJson.
        val _tmpgeneratedAt: String? = entity.generatedAt
        if (_tmpgeneratedAt == null) {
            statement.bindNull(15)
        } else {
            statement.bindText(15, _tmpgeneratedAt)
        }
        val _tmpvideoUrl: String? = entity.videoUrl
        if (_tmpvideoUrl == null) {
            statement.bindNull(16)
        } else {
            statement.bindText(16, _tmpvideoUrl)
        }
        val _tmpsadVideoUrl: String? = entity.sadVideoUrl
        if (_tmpsadVideoUrl == null) {
            statement.bindNull(17)
        } else {
            statement.bindText(17, _tmpsadVideoUrl)
        }
        val _tmphappyVideoUrl: String? = entity.happyVideoUrl
        if (_tmphappyVideoUrl == null) {
            statement.bindNull(18)
        } else {
            statement.bindText(18, _tmphappyVideoUrl)
        }
        val _tmpblinkImageUrl: String? = entity.blinkImageUrl
        if (_tmpblinkImageUrl == null) {
            statement.bindNull(19)
        } else {
            statement.bindText(19, _tmpblinkImageUrl)
        }
        val _tmpspriteSheetUrl: String? = entity.spriteSheetUrl
        if (_tmpspriteSheetUrl == null) {
            statement.bindNull(20)
        } else {
            statement.bindText(20, _tmpspriteSheetUrl)
        }
        val _tmpcharacterBibleJson: String? = entity.characterBibleJson
        if (_tmpcharacterBibleJson == null) {
            statement.bindNull(21)
        } else {
            statement.bindText(21, _tmpcharacterBibleJson)
        }
        // The three tick timestamps and updatedAtEpochMillis are bound directly without a null
        // check, so every update writes them.
        statement.bindLong(22, entity.hungerTickAtEpochMillis)
        statement.bindLong(23, entity.happinessTickAtEpochMillis)
        statement.bindLong(24, entity.energyTickAtEpochMillis)
        statement.bindLong(25, entity.updatedAtEpochMillis)
        val _tmppersonality: String? = entity.personality
        if (_tmppersonality == null) {
            statement.bindNull(26)
        } else {
            statement.bindText(26, _tmppersonality)
        }
        val _tmpfear: String? = entity.fear
        if (_tmpfear == null) {
            statement.bindNull(27)
        } else {
            statement.bindText(27, _tmpfear)
        }
        val _tmpfavoriteItem: String? = entity.favoriteItem
        if (_tmpfavoriteItem == null) {
            statement.bindNull(28)
        } else {
            statement.bindText(28, _tmpfavoriteItem)
        }
        // diedAtEpochMillis is the only nullable Long in this statement; when it is null, SQL NULL
        // is stored at index 29.
        val _tmpdiedAtEpochMillis: Long? = entity.diedAtEpochMillis
        if (_tmpdiedAtEpochMillis == null) {
            statement.bindNull(29)
        } else {
            statement.bindLong(29, _tmpdiedAtEpochMillis)
        }
        // The key comes from the same entity, so the row is found by its existing ownerId and
        // petId and those columns keep their values. If no row matches, the statement changes
        // nothing.
        statement.bindText(30, entity.ownerId)
        statement.bindText(31, entity.petId)
    }
}
