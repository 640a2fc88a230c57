package com.galreno.app.feature.create

import com.galreno.app.core.database.LocalPendingCreate
import com.galreno.app.core.database.OwnedPetSnapshot
import com.galreno.app.core.database.OwnerRecoveryStore
import com.galreno.app.core.database.PendingBackendState
import com.galreno.app.core.database.PendingCreateStage
import com.galreno.app.core.database.PendingCreateStore
import com.galreno.app.core.model.PetDashboardState

/**
 * Keeps one owner's creates durable as pending_create_generations rows, and completes a ready one:
 * the pet is stored with the person's answers and its row dropped, in one transaction.
 */
class PetCreationStore(
    private val ownerId: String,
    private val ownerRecoveryStore: OwnerRecoveryStore,
    private val pendingStateStore: PendingCreateStore,
    private val nowEpochMillis: () -> Long = System::currentTimeMillis,
) {
    /** Stores the state once its description is given; false when there is nothing to store yet. */
    suspend fun persist(state: CreatePetState): Boolean {
        val row = state.toLocalPendingCreate() ?: return false
        pendingStateStore.savePendingCreate(row)
        return true
    }

    /**
     * Completes the ready create and returns the stored pet. When its row is already gone, another
     * run completed it first and the pet stored then stands. Null while not ready, or when neither
     * holds.
     */
    suspend fun finalize(state: CreatePetState): PetDashboardState? {
        val ready = state.generation as? GenerationStatus.Ready ?: return null
        val pet = ready.pet.withAnswers(state.answers)
        val snapshot = OwnedPetSnapshot(ownerId = ownerId, pet = pet, updatedAtEpochMillis = nowEpochMillis())
        if (pendingStateStore.completePendingCreate(ownerId, state.requestKey, snapshot)) return pet
        return ownerRecoveryStore.loadOwnerRecovery(ownerId).petSnapshots
            .firstOrNull { it.pet.petId == pet.petId }
            ?.pet
    }

    private fun CreatePetState.toLocalPendingCreate(): LocalPendingCreate? {
        val generation = submitted ?: return null
        val answer = { index: Int -> answers.getOrNull(index) }
        return LocalPendingCreate(
            ownerId = ownerId,
            petId = petId,
            requestKey = requestKey,
            backendJobId = generation.backendJobId,
            stage = if (currentQuestion == null) PendingCreateStage.Generating else PendingCreateStage.Questions,
            description = generation.description,
            name = answer(1),
            personality = answer(2),
            fear = answer(3),
            favoriteItem = answer(4),
            currentStep = answers.size,
            updatedAtEpochMillis = nowEpochMillis(),
            backendState = when (this.generation) {
                is GenerationStatus.Failed -> PendingBackendState.Failed
                is GenerationStatus.Ready -> PendingBackendState.Completed
                else -> if (generation.backendJobId == null) PendingBackendState.Pending else PendingBackendState.Submitted
            },
            backendErrorCode = (this.generation as? GenerationStatus.Failed)?.failure?.code,
        )
    }

    /** The answers replace what the backend made up for the name, personality, fear and favourite item. */
    private fun PetDashboardState.withAnswers(answers: List<String>): PetDashboardState = copy(
        name = answers.getOrNull(1) ?: name,
        personality = answers.getOrNull(2) ?: personality,
        fear = answers.getOrNull(3) ?: fear,
        favoriteItem = answers.getOrNull(4) ?: favoriteItem,
    )
}
