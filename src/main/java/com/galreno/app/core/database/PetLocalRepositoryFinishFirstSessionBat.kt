/*
 * Finishes the bat step of a pet's first session. After validation, a replayable earlier result
 * for the same action key is returned unchanged. Otherwise it requires the bat story's
 * choice-result receipt and an allowed entry stage before any write. It records the action receipt
 * and moves the stage to AwaitingCompletionMessage, then returns the reloaded session with the
 * pet.
 */
package com.galreno.app.core.database

internal suspend fun PetLocalRepository.finishFirstSessionBatTransaction(
    ownerId: String,
    petId: String,
    actionKey: String,
    nowEpochMillis: Long,
): FirstSessionMutationResult {
    LocalPersistenceValidation.firstSessionAction(
        ownerId = ownerId,
        petId = petId,
        actionKey = actionKey,
        topic = null,
    )

    // A non-null replay ends the call here with no writes, and null falls through to the stage
    // checks.
    firstSessionReplay(ownerId, petId, actionKey, setOf("bat-finish"))?.let { return it }
    // Travel ids are capped at 160 characters.
    val batTravelId = "onboarding-bat-help-v1-$petId".take(160)
    if (dao.getStoryReceiptByPart(ownerId, batTravelId, "choice-result") == null) {
        return FirstSessionMutationResult.WrongStage
    }
    val currentSession = dao.getFirstSession(ownerId, petId) ?: return FirstSessionMutationResult.Missing
    val currentPet = dao.getPet(ownerId, petId) ?: return FirstSessionMutationResult.Missing
    if (currentSession.stage !in FirstSessionBatEntryStageValues) {
        return FirstSessionMutationResult.WrongStage
    }

    // check throws IllegalStateException when the insert returns -1.
    check(
        dao.insertFirstSessionActionReceipt(
            FirstSessionActionReceiptEntity(ownerId, petId, actionKey, "bat-finish", nowEpochMillis),
        ) != -1L,
    )
    // The update is conditioned on the stage read above, so any row count other than exactly one
    // makes check throw.
    check(
        dao.advanceFirstSession(
            ownerId = ownerId,
            petId = petId,
            expectedStage = currentSession.stage,
            nextStage = FirstSessionStage.AwaitingCompletionMessage.storageValue,
            selectedDestination = null,
            lastActionKey = actionKey,
            updatedAt = nowEpochMillis,
        ) == 1,
    )

    // The session is reread to reflect the advanced stage, while the pet comes from the snapshot
    // loaded before the writes.
    val session = requireNotNull(dao.getFirstSession(ownerId, petId)).toModel()
    return FirstSessionMutationResult.Applied(session, currentPet.toModel(dao.getMoodImages(ownerId, petId)).pet)
}
