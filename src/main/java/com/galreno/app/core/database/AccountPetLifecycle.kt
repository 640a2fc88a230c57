/*
 * Turns an owner's stored recovery record into a startup destination, and writes pet snapshots
 * back to the store. startup loads the record once and picks one pet snapshot. It then gathers
 * that pet's pending outfit, travel, stories, first session and up to two chats into a Dashboard.
 * With no snapshot it returns Create with the newest pending creation. Both methods rethrow
 * cancellation and turn any other exception into Failure or false.
 */
package com.galreno.app.core.database

import com.galreno.app.core.model.PetDashboardState
import java.util.concurrent.CancellationException

/**
 * Matches the two chat slots of the Dashboard, pendingChat and nextPendingChat.
 */
private const val MaxDashboardChatQueueSize: Int = 2

class AccountPetLifecycle(
    private val store: OwnerRecoveryStore,
    private val nowEpochMillis: () -> Long = { System.currentTimeMillis() },
) {
    // Cancellation is rethrown in both try blocks so coroutine cancellation still propagates
    // instead of becoming Failure.
    suspend fun startup(
        ownerId: String,
        preferredPetId: String? = null,
    ): AccountStartupDestination {
        val recovery = try {
            store.loadOwnerRecovery(ownerId)
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            return AccountStartupDestination.Failure
        }
        return try {
            // The preferred pet wins only when it matches exactly one snapshot; otherwise the most recently updated one is used.
            val latest = preferredPetId?.let { petId ->
                recovery.petSnapshots.singleOrNull { it.pet.petId == petId }
            } ?: recovery.petSnapshots.maxByOrNull { it.updatedAtEpochMillis }
            // Null only when the record has no pet snapshots, which leads to Create.
            if (latest != null) {
                // Ties on creation time are broken by requestKey, so chats at times 5, 3, 3 with
                // keys c, b, a come out as (3,a) then (3,b), and the chat at 5 is dropped.
                val chatQueue = recovery.pendingChats.filter {
                    it.petId == latest.pet.petId
                }.sortedWith(
                    compareBy<LocalPendingChat> { it.createdAtEpochMillis }
                        .thenBy { it.requestKey },
                ).take(MaxDashboardChatQueueSize)
                AccountStartupDestination.Dashboard(
                    pet = latest.pet,
                    pendingOutfit = recovery.pendingOutfits
                        .filter {
                            // Failed outfits are skipped, and among the rest the latest accepted
                            // one wins.
                            it.petId == latest.pet.petId &&
                                it.backendState != PendingBackendState.Failed
                        }
                        .maxByOrNull { it.acceptedAtEpochMillis },
                    pendingTravel = recovery.pendingTravels
                        .filter {
                            it.petId == latest.pet.petId &&
                                it.backendState != PendingBackendState.Failed
                        }
                        .maxByOrNull { it.acceptedAtEpochMillis },
                    pendingStories = recovery.storyReceipts
                        .filter { it.petId == latest.pet.petId },
                    firstSession = recovery.firstSessions.singleOrNull {
                        // Yields null when the pet has no first session or more than one.
                        it.petId == latest.pet.petId
                    },
                    pendingChat = chatQueue.getOrNull(0),
                    nextPendingChat = chatQueue.getOrNull(1),
                )
            } else {
                AccountStartupDestination.Create(
                    pendingCreate = recovery.pendingCreates.maxByOrNull { it.updatedAtEpochMillis },
                )
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            AccountStartupDestination.Failure
        }
    }

    // The snapshot time comes from nowEpochMillis, so a fixed clock can be passed in; the result
    // is the store's Boolean, or false if the store throws.
    suspend fun save(ownerId: String, pet: PetDashboardState): Boolean = try {
        store.replacePetSnapshotIfAssetCurrent(
            OwnedPetSnapshot(
                ownerId = ownerId,
                pet = pet,
                updatedAtEpochMillis = nowEpochMillis(),
            ),
        )
    } catch (throwable: CancellationException) {
        throw throwable
    } catch (throwable: Exception) {
        false
    }
}
