package com.galreno.app.core.auth

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galreno.app.BuildConfig
import com.galreno.app.core.model.Session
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
import java.io.File

/**
 * The launch's session, wired as bootstrapSessionOnCreate wires it, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class LocalSessionBootstrapTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = StandInBackend.shared()
    private val repository = androidSessionRepository(context)

    @Before
    fun resetBackend() = backend.reset()

    @After
    fun restartBackend() = backend.start()

    private fun bootstrap(): LocalSessionBootstrapOutcome = runBlocking {
        LocalSessionBootstrapCoordinator(
            coordinator = SessionBootstrapCoordinator(
                repository = repository,
                refresher = HttpSessionRefreshExchange(baseUrl = BuildConfig.BACKEND_BASE_URL, allowInsecureLocalhost = BuildConfig.DEBUG),
            ),
            repository = repository,
            installationIds = AndroidInstallationIdProvider(context),
            guestExchange = HttpGuestSessionExchange(baseUrl = BuildConfig.BACKEND_BASE_URL, allowInsecureLocalhost = BuildConfig.DEBUG),
        ).bootstrap()
    }

    /**
     * Fails the test unless the outcome is Ready.
     */
    private fun ready(): Session = (bootstrap() as LocalSessionBootstrapOutcome.Ready).session

    private fun stored(): Session = runBlocking { (repository.load() as SessionLoadResult.Success).session }

    @Test
    fun newInstallGetsAndStoresAGuestSessionThatTheNextStartReuses() {
        val first = ready()
        assertEquals(first, stored())
        // Exactly one request: the guest exchange.
        assertEquals(listOf("POST /api/auth/guest"), backend.requests())
        val installationId = AndroidInstallationIdProvider(context).getOrCreate()
        // The installation ID goes up as a quoted JSON string.
        assertTrue(backend.bodies("/api/auth/guest").single().contains("\"$installationId\""))

        assertEquals(first, ready())
        // A second start reuses the stored session and makes no request.
        assertEquals(listOf("POST /api/auth/guest"), backend.requests())
    }

    @Test
    fun expiredSessionIsRefreshedForTheSameAccountAndStored() {
        val guest = ready()
        // An expiry 1 ms past the epoch makes the stored session expired, so the next start must
        // refresh it.
        runBlocking { repository.save(guest.copy(expiresAtEpochMillis = 1L)) }

        val refreshed = ready()
        assertEquals(guest.accountId, refreshed.accountId)
        assertNotEquals(guest.accessToken, refreshed.accessToken)
        assertEquals(refreshed, stored())
        // The refresh is the start's last request.
        assertEquals("POST /api/auth/refresh", backend.requests().last())
    }

    @Test
    fun refusedRefreshFallsBackToTheInstallationsGuestAccount() {
        val guest = ready()
        runBlocking { repository.save(guest.copy(expiresAtEpochMillis = 1L)) }
        backend.refuseRefresh = true

        val again = ready()
        assertEquals(guest.accountId, again.accountId)
        // After the refused refresh the start asks for a guest session again, and gets the same
        // account back for this installation.
        assertEquals(listOf("POST /api/auth/guest", "POST /api/auth/refresh", "POST /api/auth/guest"), backend.requests())
    }

    @Test
    fun unreachableBackendLeavesNoSessionUntilItIsBack() {
        backend.stop()
        // With no backend there is no session to give.
        assertEquals(LocalSessionBootstrapOutcome.Unavailable, bootstrap())
        // Nothing is stored.
        assertEquals(SessionLoadResult.Empty, runBlocking { repository.load() })

        backend.start()
        // Once the backend is back, a start gets a session and stores it.
        assertEquals(ready(), stored())
    }

    @Test
    fun storedSessionThatCannotBeRefreshedIsKeptWhileTheBackendIsDown() {
        val guest = ready()
        val expired = guest.copy(expiresAtEpochMillis = 1L)
        runBlocking { repository.save(expired) }
        backend.stop()

        assertEquals(LocalSessionBootstrapOutcome.Unavailable, bootstrap())
        // The expired session stays stored unchanged.
        assertEquals(expired, stored())
    }

    @Test
    fun corruptStorageIsReplacedByAGuestSession() {
        // A session file holding only accountId reads as Corrupt.
        File(context.noBackupFilesDir, "galreno-session.json").writeText("{\"accountId\":\"a\"}")
        assertEquals(SessionLoadResult.Corrupt, runBlocking { repository.load() })

        // The next start stores a new guest session in its place.
        assertEquals(ready(), stored())
    }
}
