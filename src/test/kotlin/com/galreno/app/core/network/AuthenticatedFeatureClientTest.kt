/*
 * Runs AuthenticatedFeatureClient and AndroidFeatureApi against StandInBackend. They are wired
 * from a session repository, a refresh exchange, a URL connection transport and an in-memory auth
 * header provider. Each test starts with a reset backend and a new guest session saved to both the
 * repository and the header provider, so the backend's request log begins with the guest call.
 * Tests cover the single refresh and retry after a refused token, a refresh that is refused or
 * unavailable, calls with no session, the mapping from statuses to failure kinds, create job
 * polling, and media URL resolution.
 */
package com.galreno.app.core.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galreno.app.BuildConfig
import com.galreno.app.core.auth.AndroidInstallationIdProvider
import com.galreno.app.core.auth.HttpGuestSessionExchange
import com.galreno.app.core.auth.HttpSessionRefreshExchange
import com.galreno.app.core.auth.InMemoryAuthHeaderProvider
import com.galreno.app.core.auth.SessionLoadResult
import com.galreno.app.core.auth.androidSessionRepository
import com.galreno.app.core.model.Session
import com.galreno.stubs.StandInBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The authenticated client and the feature API, wired as CreateSyncWorker wires them, against the
 * stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class AuthenticatedFeatureClientTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = StandInBackend.shared()
    private val repository = androidSessionRepository(context)
    private val refresh = HttpSessionRefreshExchange(BuildConfig.BACKEND_BASE_URL, BuildConfig.DEBUG)
    /**
     * The header provider holds the session in use. When it is empty the client loads from the
     * repository, and onSessionExpired clears it.
     */
    private val authHeaderProvider = InMemoryAuthHeaderProvider()
    private val client = AuthenticatedFeatureClient(
        sessionLoader = repository,
        refreshExchange = refresh,
        httpTransport = UrlConnectionFeatureHttpTransport(BuildConfig.BACKEND_BASE_URL, BuildConfig.DEBUG),
        authHeaderProvider = authHeaderProvider,
        onSessionExpired = authHeaderProvider::clear,
    )
    /**
     * The installation id provider lets submitCreate put the id into the request body, as the
     * create test asserts.
     */
    private val api = AndroidFeatureApi(
        httpClient = client,
        baseUrl = BuildConfig.BACKEND_BASE_URL,
        debug = BuildConfig.DEBUG,
        installationIdProvider = { AndroidInstallationIdProvider(context).getOrCreate() },
    )
    private val pet = FeaturePetDto("pet-1", "Бублик", "пушистый кот", "baby", "happy", 0, FeaturePetStatsDto(70, 70, 70))

    @Before
    fun signIn() = runBlocking {
        backend.reset()
        // !! fails setup if the guest exchange returns null.
        val session = HttpGuestSessionExchange(BuildConfig.BACKEND_BASE_URL, BuildConfig.DEBUG).exchange("install-1")!!
        repository.save(session)
        authHeaderProvider.update(session)
    }

    /**
     * The backend is started again after each test, because the network test stops it.
     */
    @After
    fun restartBackend() = backend.start()

    private fun chat(): FeatureApiResult<ChatResponseDto> = runBlocking { api.chat(ChatRequestDto("key-1", "Привет", pet)) }

    private fun failureOf(result: FeatureApiResult<*>): FeatureFailure = (result as FeatureApiResult.Failure).failure

    private fun stored(): Session = runBlocking { (repository.load() as SessionLoadResult.Success).session }

    @Test
    fun chatReplyIsBuiltFromTheMessageAndPet() {
        val reply = (chat() as FeatureApiResult.Success).value.reply
        assertTrue(reply, reply.contains("Бублик") && reply.contains("Привет"))
        // There was exactly one chat call, and it carried the current header's access token.
        assertEquals(listOf(authHeaderProvider.current()!!.accessToken.reveal()), backend.bearerTokens("/api/android/chat"))
    }

    @Test
    fun refusedTokenIsRefreshedOnceAndTheRequestSentAgain() {
        val before = stored()
        backend.revokeAccessTokens()

        // With access tokens revoked, the first chat is refused. The client refreshes and sends it
        // again, so the log shows chat, refresh, chat after the guest call.
        assertTrue(chat() is FeatureApiResult.Success)
        assertEquals(
            listOf("POST /api/auth/guest", "POST /api/android/chat", "POST /api/auth/refresh", "POST /api/android/chat"),
            backend.requests(),
        )
        val tokens = backend.bearerTokens("/api/android/chat")
        // The first chat carried the old token and the second the refreshed one. The refresh token
        // rotated, and the header provider now holds the same session as the repository.
        assertEquals(before.accessToken.reveal(), tokens[0])
        assertEquals(stored().accessToken.reveal(), tokens[1])
        assertNotEquals(before.refreshToken, stored().refreshToken)
        assertEquals(stored(), authHeaderProvider.current())
    }

    @Test
    fun secondRefusalAfterRefreshIsReturnedWithoutAnotherRefresh() {
        // Every chat is forced to 401, including the one after refresh. The client refreshes once,
        // retries once and returns SessionInvalid, with no loop.
        backend.forceStatus("/api/android/chat", 401)

        assertEquals(FeatureFailureKind.SessionInvalid, failureOf(chat()).kind)
        assertEquals(1, backend.requests().count { it == "POST /api/auth/refresh" })
        assertEquals(2, backend.requests().count { it == "POST /api/android/chat" })
    }

    @Test
    fun refusedRefreshGivesSessionInvalidAndClearsTheHeader() {
        backend.revokeAccessTokens()
        backend.refuseRefresh = true

        // The refresh is refused, so execute returns SessionInvalid and onSessionExpired clears
        // the header. The chat is sent only once, because there is no new token to retry with.
        val result = runBlocking { client.execute(FeatureHttpRequest("POST", "/api/android/chat", "{}".toByteArray())) }
        assertEquals(AuthenticatedFeatureResult.SessionInvalid, result)
        assertNull(authHeaderProvider.current())
        assertEquals(1, backend.requests().count { it == "POST /api/android/chat" })
    }

    @Test
    fun refreshThatCannotCompleteGivesRefreshUnavailableAndKeepsTheSession() {
        val before = stored()
        backend.revokeAccessTokens()
        // A 503 on refresh maps to RefreshUnavailable, and neither the header nor the stored
        // session changes, so a later call can still use them.
        backend.forceStatus("/api/auth/refresh", 503)

        assertEquals(FeatureFailureKind.RefreshUnavailable, failureOf(chat()).kind)
        assertEquals(before, authHeaderProvider.current())
        assertEquals(before, stored())
    }

    @Test
    fun withoutASessionNothingIsSent() {
        // With both the header and the repository empty, execute returns SessionUnavailable and
        // chat maps to SessionInvalid, and neither call reaches the backend.
        authHeaderProvider.clear()
        runBlocking { repository.clear() }

        val result = runBlocking { client.execute(FeatureHttpRequest("GET", "/api/android/create/jobs/x")) }
        assertEquals(AuthenticatedFeatureResult.SessionUnavailable, result)
        assertEquals(FeatureFailureKind.SessionInvalid, failureOf(chat()).kind)
        assertEquals(listOf("POST /api/auth/guest"), backend.requests())
    }

    @Test
    fun storedSessionIsUsedWhenTheHeaderIsEmpty() {
        // Only the header is cleared. The client loads the stored session, the chat succeeds, and
        // that session is put back into the header provider.
        authHeaderProvider.clear()

        assertTrue(chat() is FeatureApiResult.Success)
        assertEquals(stored(), authHeaderProvider.current())
    }

    @Test
    fun networkFailureStatusesAndUndecodableBodiesMapToFailureKinds() {
        val statuses = mapOf(
            400 to FeatureFailureKind.BadRequest,
            422 to FeatureFailureKind.BadRequest,
            404 to FeatureFailureKind.NotFound,
            409 to FeatureFailureKind.Conflict,
            429 to FeatureFailureKind.RateLimited,
            500 to FeatureFailureKind.Server,
            503 to FeatureFailureKind.Server,
            302 to FeatureFailureKind.Protocol,
            200 to FeatureFailureKind.Protocol,
        )
        // For each forced status the failure kind follows the map: 400 and 422 give BadRequest,
        // 500 and 503 give Server, 302 gives Protocol. A forced 200 also gives Protocol, with a
        // null code, because the body is not a chat reply. Every other status carries the code
        // forced_<status>.
        statuses.forEach { (status, kind) ->
            backend.forceStatus("/api/android/chat", status)
            val failure = failureOf(chat())
            assertEquals("status $status", kind, failure.kind)
            assertEquals(if (status == 200) null else "forced_$status", failure.code)
        }

        // With the backend stopped, chat gives a bare Network failure and execute returns
        // NetworkFailure.
        backend.stop()
        assertEquals(FeatureFailure(FeatureFailureKind.Network), failureOf(chat()))
        assertEquals(AuthenticatedFeatureResult.NetworkFailure, runBlocking { client.execute(FeatureHttpRequest("GET", "/x")) })
    }

    @Test
    fun createJobGoesPendingThenCompletedWithMediaBeneathTheBase() {
        // Submission returns a pending job, and the single request body contains the installation
        // id.
        val submitted = runBlocking { api.submitCreate(CreateJobRequestDto("create-1", "pet-1", "пушистый кот")) }
        val job = (submitted as FeatureApiResult.Success).value.job
        assertEquals("pending", job.state)
        assertTrue(backend.bodies("/api/android/create/jobs").single().contains(AndroidInstallationIdProvider(context).getOrCreate()!!))

        fun poll() = (runBlocking { api.pollCreate(job.jobId) } as FeatureApiResult.Success).value.job
        // Each poll moves the job one step, to running and then to completed with an asset.
        assertEquals("running", poll().state)
        val done = poll()
        assertEquals("completed", done.state)
        val media = api.media(done.asset!!)
        // The relative media path resolves beneath the base URL, and all three mood images come
        // through.
        assertTrue(media.videoUrl!!, media.videoUrl!!.startsWith(BuildConfig.BACKEND_BASE_URL + "media/"))
        assertEquals(3, media.moodImages.size)
        // An unknown job id containing a space and a slash gives NotFound.
        assertEquals(FeatureFailureKind.NotFound, failureOf(runBlocking { api.pollCreate("no such/job") }).kind)
    }

    @Test
    fun mediaUrlsResolveBeneathTheBaseAndRefusedOnesAreLeftOut() {
        // A path with a leading slash still resolves beneath the base URL rather than the host
        // root, and an absolute https URL is kept as it is.
        assertEquals(BuildConfig.BACKEND_BASE_URL + "media/a.png", api.resolveMediaUrl("/media/a.png"))
        assertEquals("https://cdn.example.org/a.png", api.resolveMediaUrl("https://cdn.example.org/a.png"))
        val media = api.media(GenerationAssetDto("set-1", videoUrl = "http://cdn.example.org/a.mp4", blinkImageUrl = "media/b.png"))
        // The plain http video URL is left out as null, while the relative blink image resolves
        // beneath the base.
        assertNull(media.videoUrl)
        assertEquals(BuildConfig.BACKEND_BASE_URL + "media/b.png", media.blinkImageUrl)
    }
}
