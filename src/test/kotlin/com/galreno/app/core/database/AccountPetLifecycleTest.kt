/*
 * Drives AccountPetLifecycle.startup and save over a real PetLocalRepository on a fresh database,
 * with a clock fixed at 500. When a snapshot exists, startup returns Dashboard with the chosen pet
 * and its pending chat, outfit and travel work. Without one it returns Create, and when the store
 * cannot be read it returns Failure. save writes a pet back only when its media asset set matches
 * the stored one.
 */
package com.galreno.app.core.database

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Startup routing and pet saving, through AccountPetLifecycle over the app's repository. */
@RunWith(RobolectricTestRunner::class)
class AccountPetLifecycleTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a database that was deleted
     * and rebuilt.
     */
    private val database = freshDatabase()
    private val repository = PetLocalRepository(database)
    /**
     * The clock is fixed so that the updatedAt stamp written by save can be asserted exactly.
     */
    private val lifecycle = AccountPetLifecycle(repository, nowEpochMillis = { 500L })

    @After
    fun close() = database.close()

    private suspend fun store(petId: String, updatedAt: Long) =
        repository.replacePetSnapshot(OwnedPetSnapshot("owner", testPet(petId), updatedAt))

    /**
     * The cast makes any destination other than Dashboard fail the test with a ClassCastException.
     */
    private suspend fun dashboard(preferredPetId: String? = null) =
        lifecycle.startup("owner", preferredPetId) as AccountStartupDestination.Dashboard

    @Test
    fun preferredPetWinsElseTheNewestSnapshot() = runBlocking {
        store("older", 100L)
        store("newer", 200L)
        // This snapshot is the newest of all, at 900, but belongs to another owner, so startup
        // must never pick it.
        repository.replacePetSnapshot(OwnedPetSnapshot("other-owner", testPet("latest"), 900L))

        assertEquals("older", dashboard(preferredPetId = "older").pet.petId)
        // A preferred id with no snapshot falls back to the newest snapshot by updatedAt, where
        // 200 beats 100.
        assertEquals("newer", dashboard(preferredPetId = "gone").pet.petId)
        assertEquals("newer", dashboard().pet.petId)
    }

    @Test
    fun chatQueueKeepsTheFirstTwoByTimeThenKey() = runBlocking {
        store("pet", 100L)
        store("second", 50L)
        // Keys c at 30, b at 10 and a at 10, sorted by time and then key, give a, b, c. Only the
        // first two surface, as pendingChat and nextPendingChat.
        listOf("c" to 30L, "b" to 10L, "a" to 10L).forEach { (key, at) ->
            assertTrue(repository.savePendingChat(LocalPendingChat("owner", "pet", key, "hi $key", at)))
        }
        // This chat has the earliest time of all, 1, but belongs to the pet stored at 50. The
        // dashboard shows the pet at 100, so this chat must not appear.
        repository.savePendingChat(LocalPendingChat("owner", "second", "z", "other pet", 1L))

        val destination = dashboard()
        assertEquals("a", destination.pendingChat?.requestKey)
        assertEquals("b", destination.nextPendingChat?.requestKey)
    }

    @Test
    fun failedPendingWorkIsSkipped() = runBlocking {
        store("pet", 100L)
        // outfit-1 is reserved and then failed, after which outfit-2 is still accepted. trip-1 is
        // reserved and then failed.
        assertTrue(repository.reserveDashboardOutfit("owner", "pet", "outfit-1", "hat", 10L) is DashboardOutfitReservationResult.Accepted)
        repository.markOutfitFailed("owner", "outfit-1", "backend_error")
        assertTrue(repository.reserveDashboardOutfit("owner", "pet", "outfit-2", "scarf", 20L) is DashboardOutfitReservationResult.Accepted)
        assertTrue(repository.reserveDashboardTravel("owner", "pet", "trip-1", "sea", 30L) is DashboardTravelReservationResult.Accepted)
        repository.markTravelFailed("owner", "trip-1", "backend_error")

        val destination = dashboard()
        // Failed work is skipped: outfit-2 surfaces in place of outfit-1, and no travel is pending
        // because trip-1 failed.
        assertEquals("outfit-2", destination.pendingOutfit?.requestKey)
        assertNull(destination.pendingTravel)

        // Failing with a null reason still counts as failed, leaving no pending outfit.
        repository.markOutfitFailed("owner", "outfit-2", null)
        assertNull(dashboard().pendingOutfit)
    }

    @Test
    fun withoutSnapshotCreationResumesTheNewestPendingCreate() = runBlocking {
        // With no snapshot and no pending create, startup returns Create carrying null.
        assertEquals(AccountStartupDestination.Create(null), lifecycle.startup("owner"))
        listOf("create-new" to 9L, "create-old" to 5L).forEach { (key, at) ->
            repository.savePendingCreate(
                LocalPendingCreate("owner", "pet-$key", key, null, PendingCreateStage.Generating, "fox", null, null, null, null, 3, at),
            )
        }

        val destination = lifecycle.startup("owner") as AccountStartupDestination.Create
        // create-new at 9 wins over create-old at 5 even though it was saved first, so the choice
        // follows the stored time, not the insertion order.
        assertEquals("create-new", destination.pendingCreate?.requestKey)
    }

    @Test
    fun unreadableStoreRoutesToFailure() = runBlocking {
        store("pet", 100L)
        // Closing the database under the lifecycle makes the read fail, and startup reports
        // Failure instead of throwing.
        database.close()

        assertEquals(AccountStartupDestination.Failure, lifecycle.startup("owner"))
    }

    @Test
    fun saveRefusesAStaleAssetSet() = runBlocking {
        store("pet", 100L)
        val current = testPet("pet", assetSetId = "assets-1")

        // The stored pet has assets-1. A save carrying assets-0 returns false, and hunger stays at
        // the stored 50.
        assertFalse(lifecycle.save("owner", current.copy(hunger = 1, generatedMedia = current.generatedMedia.copy(assetSetId = "assets-0"))))
        assertEquals(50, repository.getPetSnapshot("owner", "pet")?.pet?.hunger)

        // With a matching asset set, save returns true, stores hunger 7, and stamps updatedAt with
        // the clock's 500 in place of 100.
        assertTrue(lifecycle.save("owner", current.copy(hunger = 7)))
        val stored = repository.getPetSnapshot("owner", "pet")
        assertEquals(7, stored?.pet?.hunger)
        assertEquals(500L, stored?.updatedAtEpochMillis)
    }
}
