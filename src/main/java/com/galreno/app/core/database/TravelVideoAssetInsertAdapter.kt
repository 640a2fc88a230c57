/*
 * Writes a TravelVideoAssetEntity as one travel_video_assets row for Room's insert adapter,
 * binding twelve placeholders in column order. The title, scenario, imageUrl and the consumed and
 * notified times may be NULL, while videoUrl and completedAtEpochMillis are always bound as
 * values.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class TravelVideoAssetInsertAdapter : EntityInsertAdapter<TravelVideoAssetEntity>() {

    /**
     * OR IGNORE keeps the stored asset on a key clash, so the consumed and notified times already
     * on that row are not reset by a later insert.
     */
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `travel_video_assets` (`ownerId`,`petId`,`requestKey`,`backendJobId`,`prompt`,`title`,`scenario`,`imageUrl`,`videoUrl`,`completedAtEpochMillis`,`consumedAtEpochMillis`,`notifiedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: TravelVideoAssetEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.petId)
        statement.bindText(3, entity.requestKey)
        statement.bindText(4, entity.backendJobId)
        statement.bindText(5, entity.prompt)
        val _tmpTitle = entity.title
        if (_tmpTitle == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpTitle)
        }
        val _tmpScenario = entity.scenario
        if (_tmpScenario == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpScenario)
        }
        val _tmpImageUrl = entity.imageUrl
        if (_tmpImageUrl == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpImageUrl)
        }
        // videoUrl is bound as non-null text, unlike imageUrl just above, so every row inserted
        // here carries a video URL.
        statement.bindText(9, entity.videoUrl)
        statement.bindLong(10, entity.completedAtEpochMillis)
        // A null consumption time is stored as NULL at placeholder 11 rather than 0.
        val _tmpConsumedAtEpochMillis = entity.consumedAtEpochMillis
        if (_tmpConsumedAtEpochMillis == null) {
            statement.bindNull(11)
        } else {
            statement.bindLong(11, _tmpConsumedAtEpochMillis)
        }
        val _tmpNotifiedAtEpochMillis = entity.notifiedAtEpochMillis
        if (_tmpNotifiedAtEpochMillis == null) {
            statement.bindNull(12)
        } else {
            statement.bindLong(12, _tmpNotifiedAtEpochMillis)
        }
    }
}
