/*
 * Grants a one-time 200 experience reward for the bat-help choice in a first session. It validates
 * the input and loads the session and pet, and returns AlreadyApplied if a receipt exists under
 * the request key or under the pet's travel id "choice-result" part. Otherwise it checks the
 * stage, writes the receipt before changing the pet, and returns the pet read back afterwards.
 */
package com.galreno.app.core.database

/**
 * Applies the first-session bat-help EXP reward once, keyed by the request key or the bat-help travel id.
 */
internal suspend fun PetLocalRepository.commitFirstSessionBatChoiceTransaction(
    ownerId: String,
    petId: String,
    requestKey: String,
    nowEpochMillis: Long,
): FirstSessionMutationResult {
    LocalPersistenceValidation.firstSessionAction(ownerId, petId, requestKey, null)
    val session = dao.getFirstSession(ownerId, petId) ?: return FirstSessionMutationResult.Missing
    val pet = dao.getPet(ownerId, petId) ?: return FirstSessionMutationResult.Missing
    // The id depends only on petId, so a retry with a new request key still finds the earlier
    // receipt.
    val travelId = ("onboarding-bat-help-v1-" + petId).take(160)
    val existing = dao.getStoryReceipt(ownerId, requestKey)
        ?: dao.getStoryReceiptByPart(
            ownerId,
            travelId,
            "choice-result",
        )
    // The replay check runs before the stage check, so a repeat after the stage moves on still
    // reports AlreadyApplied.
    if (existing != null) {
        return FirstSessionMutationResult.AlreadyApplied(
            session = session.toModel(),
            pet = pet.toModel(dao.getMoodImages(ownerId, petId)).pet,
        )
    }
    if (session.stage !in FirstSessionBatEntryStageValues) {
        return FirstSessionMutationResult.WrongStage
    }

    val receipt = AppliedStoryReceiptEntity(
        ownerId,
        petId,
        requestKey,
        travelId,
        "choice-result",
        200,
        0,
        0,
        0,
        nowEpochMillis,
    )
    // A -1 insert result throws IllegalStateException before experience changes.
    check(dao.insertStoryReceipt(receipt) != -1L)

    // Capped at 3000, so 2900 becomes 3000, not 3100.
    val updated = dao.updatePetProgress(
        ownerId = ownerId,
        petId = petId,
        experience = (pet.experience + 200)
            .coerceAtMost(3000),
        hunger = pet.hunger,
        happiness = pet.happiness,
        energy = pet.energy,
        updatedAt = nowEpochMillis,
    )
    // Anything other than exactly one updated row throws.
    check(updated == 1)

    // The pet is read again so the result shows the capped experience.
    return FirstSessionMutationResult.Applied(
        session = session.toModel(),
        pet = requireNotNull(dao.getPet(ownerId, petId)).toModel(dao.getMoodImages(ownerId, petId)).pet,
    )
}
