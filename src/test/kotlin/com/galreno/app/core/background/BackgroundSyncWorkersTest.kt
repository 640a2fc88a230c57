/*
 * Runs CreateSyncWorker and CompletionSyncWorker through WorkManager's test builder against
 * StandInBackend, then checks the Room state and the notifications Robolectric recorded. Each test
 * starts from a reset backend, granted notification permission and a newly bootstrapped guest
 * session, whose account id becomes the owner of every stored row. Work is seeded through the
 * repository or the dashboard outfit adapter, and the worker is re-run until it reports success.
 * Assertions then read the repository, the shadow notification manager and the backend's request
 * log.
 */
package com.galreno.app.core.background

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.galreno.app.BuildConfig
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.LocalPendingCreate
import com.galreno.app.core.database.OwnedPetSnapshot
import com.galreno.app.core.database.PendingBackendState
import com.galreno.app.core.database.PendingCreateStage
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.network.AndroidFeatureApi
import com.galreno.app.feature.dashboard.PendingOutfitRequest
import com.galreno.app.feature.dashboard.RealDashboardOutfitAdapter
import com.galreno.stubs.StandInBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The create and completion syncs as WorkManager runs them, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundSyncWorkersTest {
    /**
     * Held for the whole class and reset in setUp, so recorded requests and flags such as
     * failGenerations start clean in each test.
     */
    private val backend = StandInBackend.shared()
    private lateinit var database: GalrenoDatabase
    private lateinit var repository: PetLocalRepository
    private lateinit var ownerId: String

    @Before
    fun setUp() {
        // The reset comes before signIn, so the guest session is issued by the cleared backend.
        backend.reset()
        grantNotifications()
        ownerId = signIn().accountId
        // A database is built for each test and closed in closeDatabase, and the assertions read
        // the workers' results through this repository.
        database = GalrenoDatabase.build(appContext)
        repository = PetLocalRepository(database)
    }

    @After
    fun closeDatabase() = database.close()

    /** Runs the worker as WorkManager would until it stops asking for a retry. */
    private inline fun <reified W : ListenableWorker> runUntilSettled(): List<ListenableWorker.Result> {
        val results = mutableListOf<ListenableWorker.Result>()
        // Each pass builds a new worker and blocks on startWork().get(). The loop stops at the
        // first Success or after six results, so a worker that keeps returning Retry or Failure
        // ends the loop instead of hanging. For example, Retry, Retry, Success gives three
        // results.
        while (results.size < 6 && results.lastOrNull() !is ListenableWorker.Result.Success) {
            results += runBlocking { TestListenableWorkerBuilder<W>(appContext).build().startWork().get() }
        }
        return results
    }

    /**
     * Collects the title extra of every notification the shadow manager recorded, which is the
     * text the user would have seen.
     */
    private fun shownTitles() = shownNotifications().allNotifications.map { it.extras.getString("android.title") }

    @Test
    fun createSyncFinishesAStoredCreateAndAnnouncesThePet() {
        runBlocking {
            // The create is stored at the Generating stage with a null backendJobId and step 5.
            // The worker has to turn it into a pet snapshot carrying this record's pet id and
            // name.
            repository.savePendingCreate(
                LocalPendingCreate(
                    ownerId = ownerId,
                    petId = "pet-new",
                    requestKey = "create-1",
                    backendJobId = null,
                    stage = PendingCreateStage.Generating,
                    description = "Маленький дракон",
                    name = "Искра",
                    personality = "Весёлый",
                    fear = "Грозы",
                    favoriteItem = "Ягоды",
                    currentStep = 5,
                    updatedAtEpochMillis = 1L,
                )
            )
        }
        val results = runUntilSettled<CreateSyncWorker>()

        // The first run returns Retry, so the create is not finished in one pass. Success has to
        // arrive within six runs.
        assertTrue(results.first() is ListenableWorker.Result.Retry)
        assertTrue(results.last() is ListenableWorker.Result.Success)
        runBlocking {
            assertEquals("Искра", repository.getPetSnapshot(ownerId, "pet-new")?.pet?.name)
            // After success the pending create is gone, and the outbox holds no unnotified entry,
            // so the announcement was both shown and marked.
            assertTrue(repository.getPendingCreates(ownerId).isEmpty())
            assertTrue(repository.getUnnotifiedNotifications(ownerId).isEmpty())
        }
        // Exactly one notification was shown, and it carries the pet-ready title.
        assertEquals(listOf("Ваш друг родился"), shownTitles())
    }

    @Test
    fun completionSyncAppliesAFinishedOutfitAndDeliversItsNotification() {
        val pet = testPet("pet-1")
        runBlocking {
            repository.replacePetSnapshot(OwnedPetSnapshot(ownerId, pet, 1L))
            // requireNotNull fails the test at once if authenticatedBackground returns null for
            // the signed-in context.
            val api = AndroidFeatureApi(
                httpClient = requireNotNull(authenticatedBackground(appContext)).client,
                baseUrl = BuildConfig.BACKEND_BASE_URL,
                debug = true,
            )
            // The outfit, keyed outfit-1, is queued through the dashboard adapter before the
            // worker runs. The worker then has to carry it to a final state.
            RealDashboardOutfitAdapter(api, ownerId, repository).queue(PendingOutfitRequest("outfit-1", "красная шапка"), pet)
        }
        val results = runUntilSettled<CompletionSyncWorker>()

        assertTrue(results.last() is ListenableWorker.Result.Success)
        runBlocking {
            val stored = requireNotNull(repository.getPetSnapshot(ownerId, "pet-1")).pet
            // testPet gave the pet the asset set assets-pet-1. A different id afterwards shows
            // that the finished outfit replaced the stored pet's media.
            assertNotEquals("assets-pet-1", stored.generatedMedia.assetSetId)
            // single() also asserts that exactly one pending outfit record remains, now marked
            // Completed rather than deleted.
            val outfit = repository.loadOwnerRecovery(ownerId).pendingOutfits.single()
            assertEquals(PendingBackendState.Completed, outfit.backendState)
            assertTrue(repository.getUnnotifiedNotifications(ownerId).isEmpty())
        }
        assertTrue("Новый образ готов" in shownTitles())
        // The request log must contain a POST to the push outbox ack path, so delivery is reported
        // to the backend as well as shown locally.
        assertTrue("POST /api/android/push/outbox/ack" in backend.requests())
    }

    @Test
    fun completionSyncReportsAFailedOutfitAndGivesTheExperienceBack() {
        // The flag is set before queueing, so the outfit's generation ends in failure.
        backend.failGenerations = true
        val pet = testPet("pet-1")
        runBlocking {
            repository.replacePetSnapshot(OwnedPetSnapshot(ownerId, pet, 1L))
            val api = AndroidFeatureApi(
                httpClient = requireNotNull(authenticatedBackground(appContext)).client,
                baseUrl = BuildConfig.BACKEND_BASE_URL,
                debug = true,
            )
            RealDashboardOutfitAdapter(api, ownerId, repository).queue(PendingOutfitRequest("outfit-1", "красная шапка"), pet)
        }
        // The results are not inspected. Only the end state matters, even if the loop stopped
        // after six runs.
        runUntilSettled<CompletionSyncWorker>()

        runBlocking {
            // Experience back at the starting 500 means whatever queueing took has been returned.
            assertEquals(pet.experience, repository.getPetSnapshot(ownerId, "pet-1")?.pet?.experience)
            assertEquals(PendingBackendState.Failed, repository.loadOwnerRecovery(ownerId).pendingOutfits.single().backendState)
        }
        assertTrue("Ошибка переодевания" in shownTitles())
    }
}
