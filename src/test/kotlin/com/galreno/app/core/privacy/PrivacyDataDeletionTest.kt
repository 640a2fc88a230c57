/*
 * Checks the privacy deletion flow end to end: a PrivacyDataDeletionCoordinator built from
 * BackendPrivacyDataDeletion and DeviceLocalPrivacyDataDeletion runs against the shared
 * StandInBackend. Before each test, storeData signs in and stores one pet snapshot, a registered
 * push token and a debug fixture selection, so each test can check which of them survive. A
 * stopped backend or a 500 must leave all of them in place, while a successful run must clear each
 * one and leave the account in the backend's deleted list.
 */
package com.galreno.app.core.privacy

import android.content.Context
import com.galreno.app.core.auth.SessionLoadResult
import com.galreno.app.core.auth.androidSessionRepository
import com.galreno.app.core.background.appContext
import com.galreno.app.core.background.signIn
import com.galreno.app.core.background.testPet
import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.OwnedPetSnapshot
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.debugmenu.debugFixturePetId
import com.galreno.app.debugmenu.setDebugFixtureSelection
import com.galreno.stubs.StandInBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * "Delete my data" as the web privacy controls run it: the backend first, then this device.
 */
@RunWith(RobolectricTestRunner::class)
class PrivacyDataDeletionTest {
    /**
     * The backend is shared across tests, so it is reset before each test and started again after
     * each one; a stop in one test cannot carry into the next.
     */
    private val backend = StandInBackend.shared()
    private lateinit var ownerId: String

    @Before
    fun storeData() {
        backend.reset()
        // The account id is kept to query this owner's snapshots later.
        ownerId = signIn().accountId
        withRepository { it.replacePetSnapshot(OwnedPetSnapshot(ownerId, testPet("pet-1"), 1L)) }
        // commit writes synchronously, so the token is on disk before the test body runs.
        pushPreferences().edit().putString("registered-token", "token-1").commit()
        setDebugFixtureSelection(appContext, "fixture-pet", "pet-1")
    }

    @After
    fun restartBackend() = backend.start()

    /**
     * Each call opens its own database and closes it in finally, even if block throws, and
     * runBlocking lets suspend repository calls run from plain test code.
     */
    private fun <T> withRepository(block: suspend (PetLocalRepository) -> T): T {
        val database = GalrenoDatabase.build(appContext)
        return try {
            runBlocking { block(PetLocalRepository(database)) }
        } finally {
            database.close()
        }
    }

    private fun pushPreferences() = appContext.getSharedPreferences("galreno-push-token", Context.MODE_PRIVATE)

    /**
     * A fresh coordinator is built for every call, with the remote step passed first and the
     * device step second.
     */
    private fun delete() = runBlocking {
        PrivacyDataDeletionCoordinator(
            BackendPrivacyDataDeletion(appContext),
            DeviceLocalPrivacyDataDeletion(appContext),
        ).delete()
    }

    @Test
    fun localDataIsKeptWhenTheBackendCannotDelete() {
        // Two failure modes are tried in turn: no server at all, then a server that answers 500 on
        // the privacy endpoint.
        backend.stop()
        assertEquals(PrivacyDataDeletionResult.RemoteUnavailable, delete())
        backend.start()
        backend.forceStatus("/api/android/privacy/data", 500)
        assertEquals(PrivacyDataDeletionResult.RemoteUnavailable, delete())

        assertEquals(1, withRepository { it.getPetSnapshots(ownerId) }.size)
        assertTrue(runBlocking { androidSessionRepository(appContext).load() } is SessionLoadResult.Success)
        assertEquals("token-1", pushPreferences().getString("registered-token", null))
        assertTrue(backend.deletedAccounts().isEmpty())
    }

    @Test
    fun bothStepsDeleteTheAccountAndEverythingOnTheDevice() {
        // After a successful run the backend lists exactly this owner, and the snapshot, session,
        // push token and debug fixture pet id are all gone.
        assertEquals(PrivacyDataDeletionResult.Deleted, delete())

        assertEquals(listOf(ownerId), backend.deletedAccounts())
        assertTrue(withRepository { it.getPetSnapshots(ownerId) }.isEmpty())
        assertEquals(SessionLoadResult.Empty, runBlocking { androidSessionRepository(appContext).load() })
        assertNull(pushPreferences().getString("registered-token", null))
        assertNull(debugFixturePetId(appContext))
    }
}
