/*
 * Covers the repository's onboarding mutations on a fresh database: stage advances, the dashboard
 * chat advance, the first feeding, the bat choice and the bat finish. Each test seeds a pet with
 * 2900 experience, restarts the first session, and walks forward with advanceFirstSession where
 * needed. Each mutation checked here gives Applied the first time and AlreadyApplied when repeated
 * under a key that was already applied. It gives WrongStage when the session is not at the
 * expected stage. The tests check the returned session or pet and the stored stage afterwards.
 */
package com.galreno.app.core.database

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each onboarding mutation: applied once, replayed under its key, refused at the wrong stage. */
@RunWith(RobolectricTestRunner::class)
class FirstSessionMutationTest {
    private val database = freshDatabase()
    private val repository = PetLocalRepository(database)

    @After
    fun close() = database.close()

    private suspend fun startOnboarding(petId: String = "pet") {
        // 2900 sits just below 3000, so the bat reward's cap of 3000 is reached from here.
        repository.replacePetSnapshot(OwnedPetSnapshot("owner", testPet(petId, experience = 2900), 1L))
        // advanceTo starts walking from the first enum entry, so it relies on the restart leaving
        // the session at that stage.
        repository.restartFirstSession("owner", petId, 1L)
    }

    private suspend fun advanceTo(stage: FirstSessionStage) {
        // zipWithNext yields each consecutive (from, to) pair in declaration order, and takeWhile
        // stops at the pair whose from is the target, so the session ends exactly at the target
        // stage. If the target is the third entry, two advances run, under distinct keys
        // to-<name>, and each must be Applied.
        FirstSessionStage.entries.zipWithNext().takeWhile { (from, _) -> from != stage }.forEach { (from, to) ->
            assertTrue(repository.advanceFirstSession("owner", "pet", "to-${to.name}", null, from, to, 2L) is FirstSessionMutationResult.Applied)
        }
    }

    /**
     * Returns the stored stage, or null when no session exists.
     */
    private suspend fun stage() = repository.getFirstSession("owner", "pet")?.stage

    @Test
    fun stageAdvance() = runBlocking {
        startOnboarding()
        val applied = repository.advanceFirstSession(
            "owner", "pet", "step", " the sea ", FirstSessionStage.AwaitingChat, FirstSessionStage.AwaitingChatFollowup, 5L,
        ) as FirstSessionMutationResult.Applied
        assertEquals(FirstSessionStage.AwaitingChatFollowup, applied.session.stage)
        // The destination " the sea " is stored trimmed.
        assertEquals("the sea", applied.session.selectedDestination)

        // The same key, step, replays as AlreadyApplied even though the destination and the time
        // differ.
        assertTrue(
            repository.advanceFirstSession("owner", "pet", "step", null, FirstSessionStage.AwaitingChat, FirstSessionStage.AwaitingChatFollowup, 6L)
                is FirstSessionMutationResult.AlreadyApplied,
        )
        // A new key from AwaitingChat is WrongStage because the session has already moved on.
        assertEquals(
            FirstSessionMutationResult.WrongStage,
            repository.advanceFirstSession("owner", "pet", "again", null, FirstSessionStage.AwaitingChat, FirstSessionStage.AwaitingChatFollowup, 7L),
        )
        // The key skip, going from AwaitingChatFollowup to AwaitingRemedy, is also WrongStage, and
        // the stored stage stays at AwaitingChatFollowup.
        assertEquals(
            FirstSessionMutationResult.WrongStage,
            repository.advanceFirstSession("owner", "pet", "skip", null, FirstSessionStage.AwaitingChatFollowup, FirstSessionStage.AwaitingRemedy, 7L),
        )
        assertEquals(FirstSessionStage.AwaitingChatFollowup, stage())
    }

    @Test
    fun dashboardChatAdvance() = runBlocking {
        startOnboarding()
        // Two reservations with the same message for AwaitingChat both succeed, and reserving does
        // not move the stage.
        assertTrue(repository.reserveDashboardChat("owner", "pet", "chat-1", "hello", FirstSessionStage.AwaitingChat, 3L))
        assertTrue(repository.reserveDashboardChat("owner", "pet", "chat-2", "hello", FirstSessionStage.AwaitingChat, 3L))

        val applied = repository.advanceDashboardChatFirstSession("owner", "pet", "chat-1", FirstSessionStage.AwaitingChat, "hello", 4L)
        assertEquals(FirstSessionStage.AwaitingChatFollowup, (applied as FirstSessionMutationResult.Applied).session.stage)
        assertTrue(
            repository.advanceDashboardChatFirstSession("owner", "pet", "chat-1", FirstSessionStage.AwaitingChat, "hello", 5L)
                is FirstSessionMutationResult.AlreadyApplied,
        )
        // The second reservation is for the stage that has passed, and a changed message matches no receipt.
        assertEquals(
            FirstSessionMutationResult.WrongStage,
            repository.advanceDashboardChatFirstSession("owner", "pet", "chat-2", FirstSessionStage.AwaitingChat, "hello", 6L),
        )
        // A changed message on chat-2 also gives WrongStage, not a separate result.
        assertEquals(
            FirstSessionMutationResult.WrongStage,
            repository.advanceDashboardChatFirstSession("owner", "pet", "chat-2", FirstSessionStage.AwaitingChat, "changed", 6L),
        )
        assertEquals(FirstSessionStage.AwaitingChatFollowup, stage())
    }

    @Test
    fun firstFood() = runBlocking {
        startOnboarding()
        advanceTo(FirstSessionStage.AwaitingFirstFood)

        // Feeding at AwaitingFirstFood moves the session to AwaitingRemedy and raises hunger from
        // the seeded 50 to 75.
        val applied = repository.feedFirstSession("owner", "pet", "meal", "berry-bowl", 8L) as FirstSessionMutationResult.Applied
        assertEquals(FirstSessionStage.AwaitingRemedy, applied.session.stage)
        assertEquals(75, applied.pet.hunger)

        // The replay under meal returns AlreadyApplied with the pet still at 75, so it was not fed
        // a second time.
        val replay = repository.feedFirstSession("owner", "pet", "meal", "berry-bowl", 9L) as FirstSessionMutationResult.AlreadyApplied
        assertEquals(75, replay.pet.hunger)
        assertEquals(FirstSessionMutationResult.WrongStage, repository.feedFirstSession("owner", "pet", "cake", "cake", 9L))
        // The applied key meal with a different food is WrongStage, as is the new key cake.
        assertEquals(FirstSessionMutationResult.WrongStage, repository.feedFirstSession("owner", "pet", "meal", "leaf-crunch", 9L))
        assertEquals(FirstSessionStage.AwaitingRemedy, stage())
    }

    @Test
    fun batChoiceRewardsOnceCappedAt3000() = runBlocking {
        startOnboarding()
        // The bat choice is refused at the starting stage.
        assertEquals(FirstSessionMutationResult.WrongStage, repository.commitFirstSessionBatChoice("owner", "pet", "bat", 3L))
        advanceTo(FirstSessionStage.AwaitingTravel)

        // Applied takes experience from 2900 to 3000 and leaves the stage at AwaitingTravel.
        val applied = repository.commitFirstSessionBatChoice("owner", "pet", "bat", 4L) as FirstSessionMutationResult.Applied
        assertEquals(3000, applied.pet.experience)
        assertEquals(FirstSessionStage.AwaitingTravel, applied.session.stage)
        // A retry under a new key finds the reward by the bat travel id.
        val replay = repository.commitFirstSessionBatChoice("owner", "pet", "bat-retry", 5L) as FirstSessionMutationResult.AlreadyApplied
        // No second reward is given: experience stays at 3000.
        assertEquals(3000, replay.pet.experience)
    }

    @Test
    fun batFinish() = runBlocking {
        startOnboarding()
        advanceTo(FirstSessionStage.AwaitingTravel)
        // Finishing before the choice is committed is WrongStage, even at AwaitingTravel.
        assertEquals(FirstSessionMutationResult.WrongStage, repository.finishFirstSessionBat("owner", "pet", "finish", 3L))
        repository.commitFirstSessionBatChoice("owner", "pet", "bat", 4L)

        // After the choice, finish moves the session to AwaitingCompletionMessage. The same key
        // then replays, while a new key is WrongStage.
        val applied = repository.finishFirstSessionBat("owner", "pet", "finish", 5L) as FirstSessionMutationResult.Applied
        assertEquals(FirstSessionStage.AwaitingCompletionMessage, applied.session.stage)
        assertTrue(repository.finishFirstSessionBat("owner", "pet", "finish", 6L) is FirstSessionMutationResult.AlreadyApplied)
        assertEquals(FirstSessionMutationResult.WrongStage, repository.finishFirstSessionBat("owner", "pet", "finish-2", 7L))
    }
}
