package com.galreno.app.core.database

internal suspend fun PetLocalRepository.restartFirstSession(
    ownerId: String,
    petId: String,
    nowEpochMillis: Long,
): LocalFirstSession? {
    LocalPersistenceValidation.ownerId(ownerId)
    LocalPersistenceValidation.petId(petId)
    // An unknown pet returns null before any receipts are deleted.
    dao.getPet(ownerId, petId) ?: return null
    // Both receipt sets are cleared, then the stage resets to AwaitingChat with no destination or
    // last action.
    dao.deleteDashboardCommandReceipts(ownerId, petId)
    dao.deleteFirstSessionActionReceipts(ownerId, petId)
    val entity = FirstSessionEntity(
        ownerId = ownerId,
        petId = petId,
        stage = FirstSessionStage.AwaitingChat.storageValue,
        selectedDestination = null,
        lastActionKey = null,
        updatedAtEpochMillis = nowEpochMillis,
    )
    dao.upsertFirstSession(entity)
    return entity.toModel()
}
