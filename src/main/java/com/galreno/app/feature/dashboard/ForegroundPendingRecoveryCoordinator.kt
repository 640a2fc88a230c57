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
 * without a reply for over a minute is sent again under its own key, and unfinished outfit or
 * travel jobs start the completion sync, which polls and applies them.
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
        while (true) {
            val recovery = repository.loadOwnerRecovery(ownerId)
            val now = System.currentTimeMillis()
            recovery.pendingChats
                .filter { it.petId == petId && it.responseText == null && now - it.createdAtEpochMillis >= StaleChatMillis }
                .forEach { pending ->
                    val pet = repository.getPetSnapshot(ownerId, petId)?.pet ?: return@forEach
                    try {
                        chat.reply(PendingChatRequest(pending.requestKey, pending.message), pet)
                    } catch (cause: CancellationException) {
                        throw cause
                    } catch (error: Exception) {
                        // A chat that fails again stays pending (or was dropped) for the next round.
                    }
                }
            val unfinished = setOf(PendingBackendState.Pending, PendingBackendState.Submitted)
            if (recovery.pendingOutfits.any { it.petId == petId && it.backendState in unfinished } ||
                recovery.pendingTravels.any { it.petId == petId && it.backendState in unfinished }
            ) {
                CompletionSyncScheduler.enqueue(context)
            }
            delay(intervalMillis)
        }
    }

    private companion object {
        const val StaleChatMillis = 60_000L
    }
}
