package com.galreno.app.core.database

/** Removes the first-session row and its action receipts; returns whether the row was deleted. */
internal suspend fun PetLocalRepository.disableFirstSession(ownerId: String, petId: String): Boolean {
    LocalPersistenceValidation.ownerId(ownerId)
    LocalPersistenceValidation.petId(petId)
    // Receipts are cleared even when no session row exists, which then returns false.
    dao.deleteFirstSessionActionReceipts(
        ownerId = ownerId,
        petId = petId,
    )
    return dao.deleteFirstSession(ownerId = ownerId, petId = petId) == 1
}
