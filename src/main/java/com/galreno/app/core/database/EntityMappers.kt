/*
 * Converts between Room rows and the app's models. A pet row is joined with its mood image rows on
 * read, and on write it takes its decay ticks from the stored row. Most mappers pass arguments by
 * position, so each call must follow the target constructor's parameter order; swapping two fields
 * of the same type still compiles and silently exchanges their values. Outbox, scheduled story and
 * proactive rows also become LocalCompletionNotification values.
 */
package com.galreno.app.core.database

import com.galreno.app.core.model.PetDashboardState
import com.galreno.app.core.model.PetGeneratedMedia
import com.galreno.app.core.model.PetMoodImage
import com.galreno.app.core.model.ScheduledStory

/**
 * Every mood image row passed in becomes a PetMoodImage in the given order, with no filtering by
 * owner or pet, so the caller must pass only this pet's rows. The tick columns are left out of the
 * model, which is why toEntity needs the stored row.
 */
internal fun PetSnapshotEntity.toModel(moodImages: List<PetMoodImageEntity>): OwnedPetSnapshot = OwnedPetSnapshot(
    ownerId = ownerId,
    pet = PetDashboardState(
        petId = petId,
        name = name,
        description = description,
        stage = stage,
        stageLabel = stageLabel,
        mood = mood,
        experience = experience,
        hunger = hunger,
        happiness = happiness,
        energy = energy,
        message = message,
        generatedMedia = PetGeneratedMedia(
            assetSetId = assetSetId,
            generatedAt = generatedAt,
            videoUrl = videoUrl,
            sadVideoUrl = sadVideoUrl,
            happyVideoUrl = happyVideoUrl,
            blinkImageUrl = blinkImageUrl,
            spriteSheetUrl = spriteSheetUrl,
            characterBibleJson = characterBibleJson,
            moodImages = moodImages.map { PetMoodImage(it.stage, it.mood, it.url) },
        ),
        petTapProgress = petTapProgress,
        personality = personality,
        fear = fear,
        favoriteItem = favoriteItem,
        diedAtEpochMillis = diedAtEpochMillis,
    ),
    updatedAtEpochMillis = updatedAtEpochMillis,
)

/** The decay ticks come from the stored row; a new pet starts them at its update time. */
internal fun OwnedPetSnapshot.toEntity(stored: PetSnapshotEntity?): PetSnapshotEntity = PetSnapshotEntity(
    ownerId = ownerId,
    petId = pet.petId,
    assetSetId = pet.generatedMedia.assetSetId,
    description = pet.description,
    name = pet.name,
    stage = pet.stage,
    stageLabel = pet.stageLabel,
    mood = pet.mood,
    experience = pet.experience,
    hunger = pet.hunger,
    happiness = pet.happiness,
    energy = pet.energy,
    message = pet.message,
    petTapProgress = pet.petTapProgress,
    generatedAt = pet.generatedMedia.generatedAt,
    videoUrl = pet.generatedMedia.videoUrl,
    sadVideoUrl = pet.generatedMedia.sadVideoUrl,
    happyVideoUrl = pet.generatedMedia.happyVideoUrl,
    blinkImageUrl = pet.generatedMedia.blinkImageUrl,
    spriteSheetUrl = pet.generatedMedia.spriteSheetUrl,
    characterBibleJson = pet.generatedMedia.characterBibleJson,
    hungerTickAtEpochMillis = stored?.hungerTickAtEpochMillis ?: updatedAtEpochMillis,
    happinessTickAtEpochMillis = stored?.happinessTickAtEpochMillis ?: updatedAtEpochMillis,
    energyTickAtEpochMillis = stored?.energyTickAtEpochMillis ?: updatedAtEpochMillis,
    updatedAtEpochMillis = updatedAtEpochMillis,
    personality = pet.personality,
    fear = pet.fear,
    favoriteItem = pet.favoriteItem,
    diedAtEpochMillis = pet.diedAtEpochMillis,
)

/**
 * Owner and pet ids come from the caller, because the model image holds only stage, mood and url.
 */
internal fun PetMoodImage.toEntity(ownerId: String, petId: String) = PetMoodImageEntity(ownerId, petId, stage, mood, url)

/**
 * The stage is stored as text and parsed back through FirstSessionStage.fromStorage; the other
 * columns copy by position.
 */
internal fun FirstSessionEntity.toModel() = LocalFirstSession(
    ownerId, petId, FirstSessionStage.fromStorage(stage), selectedDestination, lastActionKey, updatedAtEpochMillis,
)

/**
 * Positional copy whose argument list mirrors LocalPendingChat.toEntity, so a new column means
 * editing both mappers in the same order.
 */
internal fun PendingChatEntity.toModel() = LocalPendingChat(
    ownerId, petId, requestKey, message, createdAtEpochMillis, responseText, completedAtEpochMillis, requestPayloadJson,
)

/**
 * Mirror of PendingChatEntity.toModel, so a round trip returns the same values.
 */
internal fun LocalPendingChat.toEntity() = PendingChatEntity(
    ownerId, petId, requestKey, message, createdAtEpochMillis, responseText, completedAtEpochMillis, requestPayloadJson,
)

/**
 * Carries the backend job id, state and error code, so the model reflects the backend status last
 * stored for this request.
 */
internal fun PendingOutfitEntity.toModel() = LocalPendingOutfit(
    ownerId, petId, requestKey, localJobId, backendJobId, prompt, baseAssetSetId, acceptedAtEpochMillis,
    experienceCost, backendState, backendErrorCode, preparedDisplayItem,
)

/**
 * Same argument order as PendingOutfitEntity.toModel.
 */
internal fun LocalPendingOutfit.toEntity() = PendingOutfitEntity(
    ownerId, petId, requestKey, localJobId, backendJobId, prompt, baseAssetSetId, acceptedAtEpochMillis,
    experienceCost, backendState, backendErrorCode, preparedDisplayItem,
)

/**
 * Same shape as the outfit mapper, without base asset set, experience cost or prepared display
 * item.
 */
internal fun PendingTravelVideoEntity.toModel() = LocalPendingTravelVideo(
    ownerId, petId, requestKey, localJobId, backendJobId, prompt, acceptedAtEpochMillis, backendState, backendErrorCode,
)

/**
 * Same argument order as PendingTravelVideoEntity.toModel.
 */
internal fun LocalPendingTravelVideo.toEntity() = PendingTravelVideoEntity(
    ownerId, petId, requestKey, localJobId, backendJobId, prompt, acceptedAtEpochMillis, backendState, backendErrorCode,
)

/**
 * The four stat deltas are all Int and passed in a row, so an order mismatch with
 * LocalStoryReceipt would compile and put a delta on the wrong stat.
 */
internal fun AppliedStoryReceiptEntity.toModel() = LocalStoryReceipt(
    ownerId, petId, receiptKey, travelId, partKey, experienceDelta, hungerDelta, happinessDelta, energyDelta,
    appliedAtEpochMillis,
)

/**
 * Copies the current step, backend state and error code exactly as stored.
 */
internal fun PendingCreateGenerationEntity.toModel() = LocalPendingCreate(
    ownerId, petId, requestKey, backendJobId, stage, description, name, personality, fear, favoriteItem,
    currentStep, updatedAtEpochMillis, backendState, backendErrorCode,
)

/**
 * Same argument order as PendingCreateGenerationEntity.toModel.
 */
internal fun LocalPendingCreate.toEntity() = PendingCreateGenerationEntity(
    ownerId, petId, requestKey, backendJobId, stage, description, name, personality, fear, favoriteItem,
    currentStep, updatedAtEpochMillis, backendState, backendErrorCode,
)

/**
 * valueOf throws IllegalArgumentException when the stored kind matches no LocalNotificationKind
 * constant, so renaming or removing a constant makes rows already in the outbox fail to read.
 */
internal fun NotificationOutboxEntity.toModel() = LocalCompletionNotification(
    LocalNotificationKind.valueOf(kind), stableKey, title, body, storyId, travelRequestKey,
)

/** A stored story announces itself under its own id, with the start of its text. */
internal fun ScheduledStoryEntity.toNotification() = LocalCompletionNotification(
    LocalNotificationKind.ScheduledStory, storyId, title, text.take(180), storyId,
)

/** A proactive message is titled with the pet's name and keyed by its notification id. */
internal fun ProactiveNotificationEntity.toNotification(petName: String) = LocalCompletionNotification(
    LocalNotificationKind.Proactive, notificationId, petName, reply,
)

/**
 * The choice list is flattened into four fixed columns: missing choices are stored as empty
 * strings and any choice past the fourth is dropped. Example: choices [a, b] store a, b, empty,
 * empty.
 */
internal fun LocalScheduledStory.toEntity() = ScheduledStoryEntity(
    ownerId = ownerId,
    storyId = story.storyId,
    petId = story.petId,
    title = story.title,
    text = story.text,
    question = story.question,
    choice0 = story.choices.getOrElse(0) { "" },
    choice1 = story.choices.getOrElse(1) { "" },
    choice2 = story.choices.getOrElse(2) { "" },
    choice3 = story.choices.getOrElse(3) { "" },
    createdAt = story.createdAt,
    imageUrl = story.imageUrl,
    videoUrl = story.videoUrl,
    choiceRequestKey = choiceRequestKey,
    pendingChoice = pendingChoice,
    selectedChoice = selectedChoice,
    resultText = resultText,
    resultReaction = resultReaction,
    resultConsequence = resultConsequence,
    resultExperienceGained = resultExperienceGained,
    resultImageUrl = resultImageUrl,
    resultVideoUrl = resultVideoUrl,
    notifiedAtEpochMillis = notifiedAtEpochMillis,
)

/**
 * Always rebuilds exactly four choices, so a story saved with [a, b] reads back as [a, b, empty,
 * empty]; a round trip does not restore the original list length.
 */
internal fun ScheduledStoryEntity.toModel() = LocalScheduledStory(
    ownerId = ownerId,
    story = ScheduledStory(
        storyId, petId, title, text, question, listOf(choice0, choice1, choice2, choice3), createdAt, imageUrl, videoUrl,
    ),
    choiceRequestKey = choiceRequestKey,
    pendingChoice = pendingChoice,
    selectedChoice = selectedChoice,
    resultText = resultText,
    resultReaction = resultReaction,
    resultConsequence = resultConsequence,
    resultExperienceGained = resultExperienceGained,
    resultImageUrl = resultImageUrl,
    resultVideoUrl = resultVideoUrl,
    notifiedAtEpochMillis = notifiedAtEpochMillis,
)

/**
 * completedAt, consumedAt and notifiedAt are adjacent Long arguments, so their order must match
 * TravelVideoAssetEntity's constructor exactly.
 */
internal fun LocalTravelVideoAsset.toEntity() = TravelVideoAssetEntity(
    ownerId, petId, requestKey, backendJobId, prompt, title, scenario, imageUrl, videoUrl, completedAtEpochMillis,
    consumedAtEpochMillis, notifiedAtEpochMillis,
)

/**
 * Same argument order as LocalTravelVideoAsset.toEntity.
 */
internal fun TravelVideoAssetEntity.toModel() = LocalTravelVideoAsset(
    ownerId, petId, requestKey, backendJobId, prompt, title, scenario, imageUrl, videoUrl, completedAtEpochMillis,
    consumedAtEpochMillis, notifiedAtEpochMillis,
)

/**
 * Owner and pet ids are dropped, because the model message holds only its id, role, text and time.
 */
internal fun ChatMessageEntity.toModel() = LocalChatMessage(messageId, role, text, createdAtEpochMillis)

/**
 * Owner and pet come from the caller and, with messageId, form the chat_messages primary key, so
 * saving one message id twice for the same pet targets the same row.
 */
internal fun LocalChatMessage.toEntity(ownerId: String, petId: String) =
    ChatMessageEntity(ownerId, petId, messageId, role, text, createdAtEpochMillis)

/**
 * Tags are kept as JSON text and decoded through tagsOf; every other column copies by position.
 */
internal fun UserMemoryEntity.toModel() = LocalUserMemory(
    memoryId, kind, text, normalizedKey, confidence, importance, memoryClass, recordedAtEpochMillis,
    occurredAtEpochMillis, dueAtEpochMillis, expiresAtEpochMillis, lastMentionedAtEpochMillis, mentionCount,
    tagsOf(tagsJson),
)

/**
 * Read-only mapping of a learning row to its model, with counts and timestamps copied by position.
 */
internal fun MemoryLearningEntity.toModel() = LocalMemoryLearning(
    learningId, status, observation, patternKey, kind, confidence, importance, recurrenceCount,
    firstSeenAtEpochMillis, lastSeenAtEpochMillis, occurredAtEpochMillis, dueAtEpochMillis,
)
