/*
 * Tests ProductionWebAppRuntime on Robolectric without a WebView. The runtime sits on a
 * RepositoryWebAppDataGateway built from the fixture's account, a PetLocalRepository, the
 * fixture's feature API and a VerifiedWebMediaStore in the cache directory. Each test stores a pet
 * or leaves it out, sends BridgeProductCommand values through dispatch, and checks the returned
 * snapshot against the stored pet or the backend's request log. setUp builds a fresh database and
 * runtime for every test. Failures are read back as WebAppRuntimeException, which carries a
 * bridgeCode and the snapshot at the time of the failure.
 */
package com.galreno.app.core.webview

import com.galreno.app.core.database.GalrenoDatabase
import com.galreno.app.core.database.PetLocalRepository
import com.galreno.app.core.network.StaticMediaUrlPolicy
import com.galreno.app.feature.dashboard.DashboardTestFixture
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The web runtime end to end without a WebView: the gateway over the guest account's repository and
 * the stand-in backend, driven through the bridge's commands.
 */
@RunWith(RobolectricTestRunner::class)
class WebAppRuntimeTest {
    private lateinit var fixture: DashboardTestFixture
    private lateinit var database: GalrenoDatabase
    private lateinit var runtime: ProductionWebAppRuntime

    @Before
    fun setUp() {
        fixture = DashboardTestFixture()
        database = GalrenoDatabase.build(fixture.context)
        // Downloaded media for this runtime is kept under "runtime-media" in the test context's
        // cache directory.
        val store = VerifiedWebMediaStore(
            File(fixture.context.cacheDir, "runtime-media"),
            AndroidVerifiedWebMediaDownloader(StaticMediaUrlPolicy(true)),
            AndroidVerifiedMediaFileOps,
        )
        val gateway = RepositoryWebAppDataGateway(
            fixture.context, fixture.accountId, PetLocalRepository(database), fixture.featureApi(), store,
        )
        // The runtime gets its own scope on Dispatchers.Default, and the SupervisorJob keeps one
        // failed child from cancelling the others.
        runtime = ProductionWebAppRuntime(gateway, CoroutineScope(SupervisorJob() + Dispatchers.Default))
    }

    @After
    fun tearDown() {
        // The runtime is closed first, while the database it writes through is still open.
        runtime.close()
        database.close()
    }

    /**
     * runBlocking turns the suspending dispatch into a blocking call the JUnit test can assert on.
     */
    private fun dispatch(command: BridgeProductCommand) = runBlocking { runtime.dispatch(command) }

    /**
     * If the command succeeds, exceptionOrNull is null and the cast throws, so an expected failure
     * that does not happen fails the test.
     */
    private fun failureOf(command: BridgeProductCommand): WebAppRuntimeException =
        runCatching { dispatch(command) }.exceptionOrNull() as WebAppRuntimeException

    @Test
    fun bootstrapSnapshotShowsTheStoredPet() {
        fixture.storePet()
        val snapshot = runBlocking { runtime.snapshot() }
        assertEquals("dashboard", snapshot.route)
        assertEquals("Пуша", snapshot.pet?.name)
        // The fixture's pet starts at hunger 50, and the feed and failure tests below measure from
        // that value.
        assertEquals(50, snapshot.pet?.hunger)
        assertEquals(emptyList<WebPendingOperationSnapshot>(), snapshot.pendingOperations)
    }

    @Test
    fun tapFeedAndChatEachAnswerWithTheNewSnapshot() {
        fixture.storePet()
        val start = runBlocking { runtime.snapshot() }

        val tapped = dispatch(BridgeProductCommand.PetTap("tap-1"))
        assertEquals("tap-1", tapped.petTapFeedback?.eventId)
        // Each applied command must raise the snapshot revision above the starting one.
        assertTrue(tapped.revision > start.revision)
        assertEquals(1, fixture.storedPet().petTapProgress)

        val fed = dispatch(BridgeProductCommand.Feed("feed-1", "berry-bowl"))
        // berry-bowl raises hunger from 50 to 75, and the snapshot and the stored pet both show
        // the new value.
        assertEquals(75, fed.pet?.hunger)
        assertNotNull(fed.reply)
        assertEquals(75, fixture.storedPet().hunger)

        val chatted = dispatch(BridgeProductCommand.SendChat("chat-1", "ты молодец"))
        assertNotEquals(fed.reply, chatted.reply)
        assertEquals(90, chatted.pet?.happiness)
        assertTrue(fixture.backend.requests().contains("POST /api/android/chat"))
    }

    @Test
    fun aRepeatedCommandIdIsAnsweredFromItsReceipt() {
        fixture.storePet()
        val first = dispatch(BridgeProductCommand.Feed("feed-1", "berry-bowl"))
        val again = dispatch(BridgeProductCommand.Feed("feed-1", "berry-bowl"))
        // The replay returns an equal snapshot, and hunger stays at 75 rather than reaching 100,
        // so the feed was applied only once.
        assertEquals(first, again)
        assertEquals(75, fixture.storedPet().hunger)
        // The same id with another payload is refused, not replayed.
        assertEquals("command_id_reused", failureOf(BridgeProductCommand.Feed("feed-1", "leaf-crunch")).bridgeCode)
    }

    @Test
    fun commandsFailWithABridgeCodeAndTheCurrentSnapshot() {
        // With no pet stored, the bootstrap route is "noPet".
        assertEquals("noPet", runBlocking { runtime.snapshot() }.route)
        val noPet = failureOf(BridgeProductCommand.PetTap("tap-1"))
        assertEquals("no_pet", noPet.bridgeCode)
        assertEquals("noPet", noPet.snapshot?.route)
    }

    @Test
    fun anUnknownFoodIsAnInvalidCommand() {
        fixture.storePet()
        assertEquals("invalid_command", failureOf(BridgeProductCommand.Feed("feed-1", "cake")).bridgeCode)
        // Hunger stays at 50, so the rejected command wrote nothing.
        assertEquals(50, fixture.storedPet().hunger)
    }
}
