/*
 * Applies a general first-session stage transition for one action key. It returns a replayed
 * result if one exists, and it rejects a stored stage other than `expected` or a transition that
 * is not allowed. Otherwise it writes a "stage" action receipt, advances the row and returns the
 * reloaded session with the pet.
 */
package com.galreno.app.core.database

internal suspend fun PetLocalRepository.advanceFirstSessionTransaction(
    ownerId: String,
    petId: String,
    actionKey: String,
    selectedDestination: String?,
    expected: FirstSessionStage,
    next: FirstSessionStage,
    nowEpochMillis: Long,
): FirstSessionMutationResult {
    LocalPersistenceValidation.firstSessionAction(ownerId, petId, actionKey, selectedDestination)
    // Only receipts of kind "stage" are considered for replay here.
    firstSessionReplay(ownerId, petId, actionKey, setOf("stage"))?.let { replay ->
        return replay
    }
    val current = dao.getFirstSession(ownerId, petId) ?: return FirstSessionMutationResult.Missing
    val pet = dao.getPet(ownerId, petId) ?: return FirstSessionMutationResult.Missing
    if (current.stage != expected.storageValue || !isAllowedFirstSessionTransition(expected, next)) {
        return FirstSessionMutationResult.WrongStage
    }
    val receiptSequence = dao.insertFirstSessionActionReceipt(
        FirstSessionActionReceiptEntity(
            ownerId = ownerId,
            petId = petId,
            actionKey = actionKey,
            actionKind = "stage",
            appliedAtEpochMillis = nowEpochMillis,
        ),
    )
    check(receiptSequence != -1L)
    // The destination is trimmed and cut to 500 characters; null stays null.
    val updated = dao.advanceFirstSession(
        ownerId = ownerId,
        petId = petId,
        expectedStage = expected.storageValue,
        nextStage = next.storageValue,
        selectedDestination = selectedDestination?.trim()?.take(500),
        lastActionKey = actionKey,
        updatedAt = nowEpochMillis,
    )
    // If the stage changed after the read above, zero rows update and this check throws.
    check(updated == 1)
    val session = requireNotNull(dao.getFirstSession(ownerId, petId)).toModel()
    return FirstSessionMutationResult.Applied(session, pet.toModel(dao.getMoodImages(ownerId, petId)).pet)
}
