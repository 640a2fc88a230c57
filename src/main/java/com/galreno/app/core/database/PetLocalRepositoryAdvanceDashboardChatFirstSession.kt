/*
 * Moves a pet's first session forward in response to a dashboard chat message, once it has checked
 * that a stored dashboard command receipt under the same request key matches this pet, a
 * "chat-send" command, this message's fingerprint and the origin stage. Only
 * AwaitingChat→AwaitingChatFollowup and AwaitingChatFollowup→AwaitingFirstFood are possible. The
 * function writes an action receipt, advances the stage, then reloads the session and returns it
 * with the pet.
 */
package com.galreno.app.core.database

internal suspend fun PetLocalRepository.advanceDashboardChatFirstSessionTransaction(
    ownerId: String,
    petId: String,
    requestKey: String,
    originFirstSessionStage: FirstSessionStage,
    message: String,
    nowEpochMillis: Long,
): FirstSessionMutationResult {
    LocalPersistenceValidation.firstSessionAction(ownerId, petId, requestKey, null)
    require(originFirstSessionStage in DashboardChatFirstSessionStages) {
        "unsupported chat first-session origin"
    }
    // A missing or mismatching dashboard receipt yields WrongStage rather than Missing. For
    // example, a receipt whose fingerprint came from a different message text is rejected here.
    val dashboardReceipt = dao.getDashboardCommandReceipt(ownerId, requestKey)
        ?: return FirstSessionMutationResult.WrongStage
    if (dashboardReceipt.petId != petId ||
        dashboardReceipt.commandType != "chat-send" ||
        dashboardReceipt.payloadFingerprint !=
        dashboardCommandFingerprint("chat-send", message) ||
        dashboardReceipt.originFirstSessionStage != originFirstSessionStage.storageValue
    ) {
        return FirstSessionMutationResult.WrongStage
    }
    val actionKind = "chat:${originFirstSessionStage.storageValue}"
    // This runs before the stage check, so a result from firstSessionReplay for this key wins over
    // the WrongStage a second call would otherwise get once the stage has moved.
    firstSessionReplay(ownerId, petId, requestKey, setOf(actionKind, "stage"))?.let { replay ->
        return replay
    }
    val current = dao.getFirstSession(ownerId, petId) ?: return FirstSessionMutationResult.Missing
    val pet = dao.getPet(ownerId, petId) ?: return FirstSessionMutationResult.Missing
    val next = when (originFirstSessionStage) {
        FirstSessionStage.AwaitingChat -> FirstSessionStage.AwaitingChatFollowup
        FirstSessionStage.AwaitingChatFollowup -> FirstSessionStage.AwaitingFirstFood
        else -> error("validated dashboard chat origin")
    }
    // The stored stage must still equal the origin stage; otherwise nothing is written.
    if (current.stage != originFirstSessionStage.storageValue) {
        return FirstSessionMutationResult.WrongStage
    }
    val receiptSequence = dao.insertFirstSessionActionReceipt(
        FirstSessionActionReceiptEntity(
            ownerId = ownerId,
            petId = petId,
            actionKey = requestKey,
            actionKind = actionKind,
            appliedAtEpochMillis = nowEpochMillis,
        ),
    )
    // A -1 sequence from the insert fails here with IllegalStateException.
    check(receiptSequence != -1L)
    val updated = dao.advanceFirstSession(
        ownerId = ownerId,
        petId = petId,
        expectedStage = originFirstSessionStage.storageValue,
        nextStage = next.storageValue,
        selectedDestination = null,
        lastActionKey = requestKey,
        updatedAt = nowEpochMillis,
    )
    // advanceFirstSession matches on expectedStage, so any count other than one fails the check.
    check(updated == 1)
    val session = requireNotNull(dao.getFirstSession(ownerId, petId)).toModel()
    return FirstSessionMutationResult.Applied(session, pet.toModel(dao.getMoodImages(ownerId, petId)).pet)
}
