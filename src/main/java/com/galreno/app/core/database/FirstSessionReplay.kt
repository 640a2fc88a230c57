package com.galreno.app.core.database

/**
 * The earlier result of an action key already applied as one of kinds, or null when the key is
 * unused. A key spent on another kind of action is WrongStage.
 */
internal suspend fun PetLocalRepository.firstSessionReplay(
    ownerId: String,
    petId: String,
    actionKey: String,
    kinds: Set<String>,
): FirstSessionMutationResult? {
    val receipt = dao.getFirstSessionActionReceipt(ownerId, petId, actionKey) ?: return null
    if (receipt.actionKind !in kinds) return FirstSessionMutationResult.WrongStage
    val session = dao.getFirstSession(ownerId, petId) ?: return FirstSessionMutationResult.Missing
    val pet = dao.getPet(ownerId, petId) ?: return FirstSessionMutationResult.Missing
    return FirstSessionMutationResult.AlreadyApplied(session.toModel(), pet.toModel(dao.getMoodImages(ownerId, petId)).pet)
}
