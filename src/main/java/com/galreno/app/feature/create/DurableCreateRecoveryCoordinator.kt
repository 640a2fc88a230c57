package com.galreno.app.feature.create

import com.galreno.app.core.background.ManualGenerationKind
import com.galreno.app.core.background.manualGenerationFailedNotification
import com.galreno.app.core.background.petReadyNotification
import com.galreno.app.core.database.OwnerRecoveryStore
import com.galreno.app.core.database.PendingBackendState
import com.galreno.app.core.database.NotificationOutbox
import com.galreno.app.core.database.PendingCreateStore
import com.galreno.app.core.network.AndroidFeatureService
import java.util.concurrent.CancellationException

/**
 * Takes every stored create of the account one step further without the Create screen: submits or
 * polls it, saves a finished pet whose questions are all answered and files its notification in the
 * outbox, or records a failure with the failure notification.
 */
class DurableCreateRecoveryCoordinator(
    private val accountId: String,
    ownerRecoveryStore: OwnerRecoveryStore,
    private val pendingStateStore: PendingCreateStore,
    featureService: AndroidFeatureService,
    private val notificationOutbox: NotificationOutbox,
    private val nowEpochMillis: () -> Long = System::currentTimeMillis,
) {
    private val store = PetCreationStore(accountId, ownerRecoveryStore, pendingStateStore, nowEpochMillis)
    private val executor = PetGenerationExecutor(featureService)

    suspend fun recoverOnce(): DurableCreateRecoveryResult = recover { true }

    /** The same step for the creates of one pet only. */
    internal suspend fun recoverPet(petId: String): DurableCreateRecoveryResult = recover { it == petId }

    private suspend fun recover(includesPet: (String) -> Boolean): DurableCreateRecoveryResult {
        val pending = try {
            pendingStateStore.getPendingCreates(accountId)
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            return DurableCreateRecoveryResult.Retry
        }
        // Failed creates are settled; the rest are each taken one step.
        val open = pending.filter { it.backendState != PendingBackendState.Failed && includesPet(it.petId) }
        var retry = false
        for (row in open) {
            val settled = try {
                step(row.toCreatePetState())
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                false
            }
            if (!settled) retry = true
        }
        return if (retry) DurableCreateRecoveryResult.Retry else DurableCreateRecoveryResult.Done
    }

    /** True once the create is settled (saved or failed), false while it still needs a run. */
    private suspend fun step(state: CreatePetState): Boolean {
        val generation = state.submitted ?: return true
        return when (val result = executor.execute(generation)) {
            is PetGenerationExecutionResult.Running -> {
                store.persist(state.copy(generation = GenerationStatus.Running(result.generation)))
                false
            }
            is PetGenerationExecutionResult.Interrupted -> false
            is PetGenerationExecutionResult.Failed -> {
                store.persist(state.copy(generation = GenerationStatus.Failed(generation, result.failure))) &&
                    notificationOutbox.enqueueNotification(
                        accountId,
                        state.petId,
                        manualGenerationFailedNotification(ManualGenerationKind.Create, state.requestKey),
                        nowEpochMillis(),
                    )
            }
            is PetGenerationExecutionResult.Ready -> {
                val ready = state.copy(generation = GenerationStatus.Ready(generation, result.pet))
                // Unanswered questions are left to the Create screen, which finishes the pet.
                if (ready.currentQuestion != null) return store.persist(ready)
                val pet = store.finalize(ready)
                pet != null &&
                    notificationOutbox.enqueueNotification(
                        accountId,
                        pet.petId,
                        petReadyNotification(state.requestKey),
                        nowEpochMillis(),
                    )
            }
        }
    }
}
