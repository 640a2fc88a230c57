package com.galreno.app.feature.dashboard

import android.content.Context
import com.galreno.app.core.background.CompletionSyncScheduler
import com.galreno.app.core.database.PendingBackendState
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.network.AndroidFeatureService
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

/**
 * While the app is in the foreground, resumes the pet's unfinished work every 15 s: a chat left
 * without a reply, or an outfit reserved but never submitted, for over a minute is sent again
 * under its own key, and submitted outfit or travel jobs start the completion sync, which polls
 * and applies them.
 */
class ForegroundPendingRecoveryCoordinator(
    private val context: Context,
    private val ownerId: String,
    private val repository: PetLocalRepository,
    private val featureService: AndroidFeatureService,
    private val intervalMillis: Long = 15_000L,
) {
    suspend fun watch(petId: String) = coroutineScope {
        val chat = RealDashboardChatAdapter(featureService, ownerId, repository, this)
        val outfit = RealDashboardOutfitAdapter(featureService, ownerId, repository)
        while (true) {
            val recovery = repository.loadOwnerRecovery(ownerId)
            val staleBefore = System.currentTimeMillis() - StaleMillis
            repository.getPetSnapshot(ownerId, petId)?.pet?.let { pet ->
                recovery.pendingChats
                    .filter { it.petId == petId && it.responseText == null && it.createdAtEpochMillis <= staleBefore }
                    .forEach { resume { chat.reply(PendingChatRequest(it.requestKey, it.message), pet) } }
                recovery.pendingOutfits
                    .filter { it.petId == petId && it.backendState == PendingBackendState.Pending && it.acceptedAtEpochMillis <= staleBefore }
                    .forEach { resume { outfit.queue(PendingOutfitRequest(it.requestKey, it.prompt), pet) } }
            }
            if (recovery.pendingOutfits.any { it.petId == petId && it.backendState == PendingBackendState.Submitted } ||
                recovery.pendingTravels.any { it.petId == petId && it.backendState == PendingBackendState.Submitted }
            ) {
                CompletionSyncScheduler.enqueue(context)
            }
            delay(intervalMillis)
        }
    }

    /**
     * Work that fails again stays pending (or was dropped by its adapter) for the next round.
     */
    private suspend fun resume(block: suspend () -> Unit) {
        try {
            block()
        } catch (cause: CancellationException) {
            throw cause
        } catch (error: Exception) {
            return
        }
    }

    private companion object {
        const val StaleMillis = 60_000L
    }
}
