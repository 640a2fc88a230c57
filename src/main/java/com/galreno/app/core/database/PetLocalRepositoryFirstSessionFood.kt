/*
 * Applies a food choice to a pet during its first session. A repeated action key returns its
 * earlier result. Otherwise the current stage and the food pick the next stage, a receipt is
 * written, and hunger or energy is raised. The session is then advanced, and the reloaded session
 * and pet are returned.
 */
package com.galreno.app.core.database

internal suspend fun PetLocalRepository.applyFirstSessionFood(
    ownerId: String,
    petId: String,
    actionKey: String,
    food: String,
    nowEpochMillis: Long,
): FirstSessionMutationResult {
    LocalPersistenceValidation.firstSessionAction(ownerId, petId, actionKey, null)
    // An action key that was already applied returns its earlier result.
    firstSessionReplay(ownerId, petId, actionKey, setOf("food:$food"))?.let { return it }
    val session = dao.getFirstSession(ownerId, petId) ?: return FirstSessionMutationResult.Missing
    val snapshot = dao.getPet(ownerId, petId) ?: return FirstSessionMutationResult.Missing
    val currentStage = FirstSessionStage.fromStorage(session.stage)
    // Only two foods in two stages are accepted. For example, berry-bowl at AwaitingFirstFood
    // moves to AwaitingRemedy, while leaf-crunch there keeps the stage; any other pair returns
    // WrongStage before anything is written.
    val nextStage = when {
        currentStage == FirstSessionStage.AwaitingFirstFood && food == "berry-bowl" ->
            FirstSessionStage.AwaitingRemedy
        currentStage == FirstSessionStage.AwaitingFirstFood && food == "leaf-crunch" ->
            FirstSessionStage.AwaitingFirstFood
        currentStage == FirstSessionStage.AwaitingRemedy && food == "leaf-crunch" ->
            FirstSessionStage.AwaitingTravel
        currentStage == FirstSessionStage.AwaitingRemedy && food == "berry-bowl" ->
            FirstSessionStage.AwaitingRemedy
        else -> return FirstSessionMutationResult.WrongStage
    }
    // The receipt is stored before the pet and session updates, and an insert result of -1 makes
    // the check throw.
    check(
        dao.insertFirstSessionActionReceipt(
            FirstSessionActionReceiptEntity(
                ownerId,
                petId,
                actionKey,
                "food:$food",
                nowEpochMillis,
            ),
        ) != -1L,
    )
    // Each food raises only its own stat by 25, capped at 100: hunger 90 becomes 100.
    val hunger =
        if (food == "berry-bowl") {
            (snapshot.hunger + 25).coerceAtMost(100)
        } else {
            snapshot.hunger
        }
    val energy =
        if (food == "leaf-crunch") {
            (snapshot.energy + 25).coerceAtMost(100)
        } else {
            snapshot.energy
        }
    val updatedPet =
        dao.updatePetProgress(
            ownerId,
            petId,
            snapshot.experience,
            hunger,
            snapshot.happiness,
            energy,
            nowEpochMillis,
        )
    check(updatedPet == 1)
    // Both the stage read above and the next stage are passed; any update count other than one
    // throws.
    val updatedSession =
        dao.advanceFirstSession(
            ownerId,
            petId,
            currentStage.storageValue,
            nextStage.storageValue,
            null,
            actionKey,
            nowEpochMillis,
        )
    check(updatedSession == 1)
    // Both rows are read again after the writes, so the result holds the stored values.
    return FirstSessionMutationResult.Applied(
        requireNotNull(dao.getFirstSession(ownerId, petId)).toModel(),
        requireNotNull(dao.getPet(ownerId, petId)).toModel(dao.getMoodImages(ownerId, petId)).pet,
    )
}
