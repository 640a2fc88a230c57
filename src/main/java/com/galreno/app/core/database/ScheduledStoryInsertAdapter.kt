/*
 * Binds a ScheduledStoryEntity into the 23 columns of scheduled_stories for Room's insert adapter,
 * in two variants that share one bind. The open base class uses INSERT OR IGNORE, so a clashing
 * story row is left as it is stored. The subclass overrides only createQuery with a plain INSERT
 * and inherits bind, so both SQL strings must keep the same column order. The story body, its
 * question and its four choices are always bound, while the media, choice-state and result fields
 * may be NULL.
 */
package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

open class ScheduledStoryInsertAdapter : EntityInsertAdapter<ScheduledStoryEntity>() {

    /**
     * OR IGNORE drops an incoming story whose key clashes with a stored one, so choice and result
     * columns already written on that row are not cleared by a re-insert.
     */
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `scheduled_stories` (`ownerId`,`storyId`,`petId`,`title`,`text`,`question`,`choice0`,`choice1`,`choice2`,`choice3`,`createdAt`,`imageUrl`,`videoUrl`,`choiceRequestKey`,`pendingChoice`,`selectedChoice`,`resultText`,`resultReaction`,`resultConsequence`,`resultExperienceGained`,`resultImageUrl`,`resultVideoUrl`,`notifiedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Placeholders run from 1 to 23 in the order of the column list; the four choices are bound as
     * non-null text, so an entity always supplies choice0 through choice3.
     */
    protected override fun bind(statement: SQLiteStatement, entity: ScheduledStoryEntity) {
        statement.bindText(1, entity.ownerId)
        statement.bindText(2, entity.storyId)
        statement.bindText(3, entity.petId)
        statement.bindText(4, entity.title)
        statement.bindText(5, entity.text)
        statement.bindText(6, entity.question)
        statement.bindText(7, entity.choice0)
        statement.bindText(8, entity.choice1)
        statement.bindText(9, entity.choice2)
        statement.bindText(10, entity.choice3)
        statement.bindText(11, entity.createdAt)
        val _tmpImageUrl = entity.imageUrl
        if (_tmpImageUrl == null) {
            statement.bindNull(12)
        } else {
            statement.bindText(12, _tmpImageUrl)
        }
        val _tmpVideoUrl = entity.videoUrl
        if (_tmpVideoUrl == null) {
            statement.bindNull(13)
        } else {
            statement.bindText(13, _tmpVideoUrl)
        }
        // Choice state starts at placeholder 14: choiceRequestKey, pendingChoice and
        // selectedChoice are each bound as NULL when the entity lacks them.
        val _tmpChoiceRequestKey = entity.choiceRequestKey
        if (_tmpChoiceRequestKey == null) {
            statement.bindNull(14)
        } else {
            statement.bindText(14, _tmpChoiceRequestKey)
        }
        val _tmpPendingChoice = entity.pendingChoice
        if (_tmpPendingChoice == null) {
            statement.bindNull(15)
        } else {
            statement.bindText(15, _tmpPendingChoice)
        }
        val _tmpSelectedChoice = entity.selectedChoice
        if (_tmpSelectedChoice == null) {
            statement.bindNull(16)
        } else {
            statement.bindText(16, _tmpSelectedChoice)
        }
        val _tmpResultText = entity.resultText
        if (_tmpResultText == null) {
            statement.bindNull(17)
        } else {
            statement.bindText(17, _tmpResultText)
        }
        val _tmpResultReaction = entity.resultReaction
        if (_tmpResultReaction == null) {
            statement.bindNull(18)
        } else {
            statement.bindText(18, _tmpResultReaction)
        }
        val _tmpResultConsequence = entity.resultConsequence
        if (_tmpResultConsequence == null) {
            statement.bindNull(19)
        } else {
            statement.bindText(19, _tmpResultConsequence)
        }
        // resultExperienceGained is a nullable Int widened to Long; null stores NULL rather than
        // 0, so a result that gained 0 experience stays distinguishable from a row with no result.
        val _tmpResultExperienceGained = entity.resultExperienceGained
        if (_tmpResultExperienceGained == null) {
            statement.bindNull(20)
        } else {
            statement.bindLong(20, _tmpResultExperienceGained.toLong())
        }
        val _tmpResultImageUrl = entity.resultImageUrl
        if (_tmpResultImageUrl == null) {
            statement.bindNull(21)
        } else {
            statement.bindText(21, _tmpResultImageUrl)
        }
        val _tmpResultVideoUrl = entity.resultVideoUrl
        if (_tmpResultVideoUrl == null) {
            statement.bindNull(22)
        } else {
            statement.bindText(22, _tmpResultVideoUrl)
        }
        // notifiedAtEpochMillis fills the last placeholder, 23, and stores NULL when the entity
        // has no notification time.
        val _tmpNotifiedAtEpochMillis = entity.notifiedAtEpochMillis
        if (_tmpNotifiedAtEpochMillis == null) {
            statement.bindNull(23)
        } else {
            statement.bindLong(23, _tmpNotifiedAtEpochMillis)
        }
    }
}

/**
 * The insert half of the scheduled-story upsert: a plain INSERT, so a clashing key fails and the
 * upsert falls back to ScheduledStoryUpdateAdapter, which writes the choice and result columns.
 * Binding is inherited unchanged.
 */
class ScheduledStoryUpsertInsertAdapter : ScheduledStoryInsertAdapter() {
  /**
   * This column list must match the inherited bind position for position; adding a column here
   * without changing the base bind, or the reverse, shifts every later value into the wrong
   * column.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `scheduled_stories` (`ownerId`,`storyId`,`petId`,`title`,`text`,`question`,`choice0`,`choice1`,`choice2`,`choice3`,`createdAt`,`imageUrl`,`videoUrl`,`choiceRequestKey`,`pendingChoice`,`selectedChoice`,`resultText`,`resultReaction`,`resultConsequence`,`resultExperienceGained`,`resultImageUrl`,`resultVideoUrl`,`notifiedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
}
