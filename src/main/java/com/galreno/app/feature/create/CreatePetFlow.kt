package com.galreno.app.feature.create

import androidx.compose.runtime.MutableState
import com.galreno.app.core.model.PetDashboardState
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * The Create screen's work between its state and the backend: answers, durable writes, one
 * generation step at a time, and the finish once the pet is ready and every question answered.
 */
internal class CreatePetFlow(
    private val store: PetCreationStore,
    private val executor: PetGenerationExecutor,
    val state: MutableState<CreatePetState>,
    private val persisted: MutableState<CreatePendingRevision?>,
    private val onPendingGeneration: suspend (PendingPetGeneration) -> Boolean,
    private val onGenerationFailed: suspend (petId: String, requestKey: String) -> Unit,
) {
    fun answer(option: String) {
        val current = state.value
        if (current.currentQuestion?.options?.contains(option) != true) return
        state.value = current.copy(
            answers = current.answers + option,
            // The first answer is the description: it is submitted at once, and the pet is
            // generated while the other questions are answered.
            generation = if (current.generation == GenerationStatus.Idle) {
                GenerationStatus.Running(PendingPetGeneration(current.petId, current.requestKey, option))
            } else {
                current.generation
            },
        )
    }

    /** A failed generation is submitted again under a new request key, keeping the answers. */
    fun retry() {
        val current = state.value
        val failed = current.generation as? GenerationStatus.Failed ?: return
        val requestKey = newCreateRequestKey()
        state.value = current.copy(
            requestKey = requestKey,
            generation = GenerationStatus.Running(failed.generation.copy(requestKey = requestKey, backendJobId = null)),
        )
    }

    /** Writes the latest state unless the store already holds it; a failed write is tried again on the next step. */
    suspend fun persistLatest() {
        val current = state.value
        val revision = current.pendingRevision()
        if (revision == persisted.value) return
        val stored = try {
            store.persist(current)
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            false
        }
        if (stored) persisted.value = revision
    }

    /** One step; returns the stored pet once the create is finished, null while it is not. */
    suspend fun step(): PetDashboardState? = try {
        persistLatest()
        val current = state.value
        val revision = persisted.value
        when (val generation = current.generation) {
            // The backend is asked only about a state the store already holds, so a restart
            // resumes the same job.
            is GenerationStatus.Running -> {
                if (revision != null && isCreatePetReady(current to revision)) advance(generation.generation)
                null
            }
            is GenerationStatus.Ready -> if (current.currentQuestion == null) finish(current, generation) else null
            else -> null
        }
    } catch (throwable: CancellationException) {
        throw throwable
    } catch (throwable: Exception) {
        null
    }

    private suspend fun advance(generation: PendingPetGeneration) {
        val result = executor.execute(generation)
        val latest = state.value
        // A retry started meanwhile makes this answer stale.
        if (latest.requestKey != generation.requestKey) return
        state.value = when (result) {
            is PetGenerationExecutionResult.Running -> latest.copy(generation = GenerationStatus.Running(result.generation))
            is PetGenerationExecutionResult.Ready -> latest.copy(generation = GenerationStatus.Ready(generation, result.pet))
            is PetGenerationExecutionResult.Failed -> latest.copy(generation = GenerationStatus.Failed(generation, result.failure))
            is PetGenerationExecutionResult.Interrupted -> return
        }
        // Stored at once, so a restart resumes the job that was just accepted or settled.
        persistLatest()
        if (result is PetGenerationExecutionResult.Failed) onGenerationFailed(latest.petId, latest.requestKey)
    }

    private suspend fun finish(current: CreatePetState, ready: GenerationStatus.Ready): PetDashboardState? {
        val pet = store.finalize(current) ?: return null
        onPendingGeneration(ready.generation)
        return pet
    }
}

/** A fresh create: a new pet id and request key, nothing answered. */
internal fun newCreatePetState(): CreatePetState =
    CreatePetState(petId = "pet-${UUID.randomUUID()}", requestKey = newCreateRequestKey())

private fun newCreateRequestKey(): String = "create-${UUID.randomUUID()}"
