package com.galreno.app.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class ScheduledStoryInsertAdapter : EntityInsertAdapter<ScheduledStoryEntity>() {
  /**
   * There are 23 placeholders, one per listed column. Bind indices 1 to 23 follow the same order,
   * so adding or moving a column means shifting every later index.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `scheduled_stories` (`ownerId`,`storyId`,`petId`,`title`,`text`,`question`,`choice0`,`choice1`,`choice2`,`choice3`,`createdAt`,`imageUrl`,`videoUrl`,`choiceRequestKey`,`pendingChoice`,`selectedChoice`,`resultText`,`resultReaction`,`resultConsequence`,`resultExperienceGained`,`resultImageUrl`,`resultVideoUrl`,`notifiedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Slots 1 to 11 always get non-null text. From slot 12 on, each optional field binds SQL NULL
   * when absent.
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
    // createdAt is stored as text, unlike the epoch-millis columns, which are bound as Long.
    statement.bindText(11, entity.createdAt)
    val _tmpImageUrl: String? = entity.imageUrl
    if (_tmpImageUrl == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpImageUrl)
    }
    val _tmpVideoUrl: String? = entity.videoUrl
    if (_tmpVideoUrl == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpVideoUrl)
    }
    val _tmpChoiceRequestKey: String? = entity.choiceRequestKey
    if (_tmpChoiceRequestKey == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpChoiceRequestKey)
    }
    val _tmpPendingChoice: String? = entity.pendingChoice
    if (_tmpPendingChoice == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpPendingChoice)
    }
    val _tmpSelectedChoice: String? = entity.selectedChoice
    if (_tmpSelectedChoice == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpSelectedChoice)
    }
    val _tmpResultText: String? = entity.resultText
    if (_tmpResultText == null) {
      statement.bindNull(17)
    } else {
      statement.bindText(17, _tmpResultText)
    }
    val _tmpResultReaction: String? = entity.resultReaction
    if (_tmpResultReaction == null) {
      statement.bindNull(18)
    } else {
      statement.bindText(18, _tmpResultReaction)
    }
    val _tmpResultConsequence: String? = entity.resultConsequence
    if (_tmpResultConsequence == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, _tmpResultConsequence)
    }
    // The Int experience value widens to Long for bindLong, and a negative value keeps its sign.
    val _tmpResultExperienceGained: Int? = entity.resultExperienceGained
    if (_tmpResultExperienceGained == null) {
      statement.bindNull(20)
    } else {
      statement.bindLong(20, _tmpResultExperienceGained.toLong())
    }
    val _tmpResultImageUrl: String? = entity.resultImageUrl
    if (_tmpResultImageUrl == null) {
      statement.bindNull(21)
    } else {
      statement.bindText(21, _tmpResultImageUrl)
    }
    val _tmpResultVideoUrl: String? = entity.resultVideoUrl
    if (_tmpResultVideoUrl == null) {
      statement.bindNull(22)
    } else {
      statement.bindText(22, _tmpResultVideoUrl)
    }
    // A story that has not been notified yet stores NULL here rather than zero.
    val _tmpNotifiedAtEpochMillis: Long? = entity.notifiedAtEpochMillis
    if (_tmpNotifiedAtEpochMillis == null) {
      statement.bindNull(23)
    } else {
      statement.bindLong(23, _tmpNotifiedAtEpochMillis)
    }
  }
}
