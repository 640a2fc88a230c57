/*
 * Starts GalrenoWebViewActivity under Robolectric and talks to it the way the page would, through
 * the message listener the activity registers. The two shadows replace WebViewCompat and
 * WebViewFeature: BridgeCompat records every listener and document-start script into companion
 * lists, and AllFeatures reports every feature as supported. post stamps a message with the fence
 * number taken from the recorded script and delivers it through the recorded listener. proxy
 * collects each reply as text, and reply polls those replies while idling the main looper, then
 * clears them. The tests cover origin and fence checks, guest sessions, pet creation and deletion,
 * command errors, travel sharing, and what the WebViewClient serves or blocks.
 */
package com.galreno.app.core.webview

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.test.core.app.ApplicationProvider
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.ScriptHandler
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.galreno.app.GalrenoWebViewActivity
import com.galreno.app.core.background.CompletionSyncWorker
import com.galreno.app.feature.create.CreationQuestions
import com.galreno.app.feature.dashboard.DashboardTestFixture
import com.galreno.stubs.StandInBackend
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The activity starts under Robolectric with the WebView's bridge features reported present (the
 * sandbox has no WebView provider) and offers galrenoNative to the app-assets origin only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [GalrenoWebViewActivityTest.BridgeCompat::class, GalrenoWebViewActivityTest.AllFeatures::class],
    instrumentedPackages = ["androidx.webkit"],
)
class GalrenoWebViewActivityTest {
    /**
     * The only origin the bridge and script should be registered for, and the origin post uses by
     * default.
     */
    private val origin = "https://appassets.androidplatform.net"
    private val replies = mutableListOf<String>()
    /**
     * The reply channel handed to every onPostMessage; text replies collect in replies, and a
     * binary reply fails the test.
     */
    private val proxy = object : JavaScriptReplyProxy() {
        override fun postMessage(message: String) {
            replies += message
        }

        override fun postMessage(arrayBuffer: ByteArray) = throw AssertionError("no binary messages")
    }

    @Before
    fun setUp() {
        // WorkManager is set up before any activity starts, so work the activity enqueues has a
        // test instance to go to.
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext())
        // The companion lists outlive a single test, so they are emptied before each one.
        BridgeCompat.listeners.clear()
        BridgeCompat.scripts.clear()
    }

    @After
    fun tearDown() {
        // Tests that never open the page leave controller null, and then these calls are skipped.
        controller?.pause()?.stop()?.destroy()
        StandInBackend.shared()
    }

    private var controller: ActivityController<GalrenoWebViewActivity>? = null
    private lateinit var webView: WebView

    private fun openPage(): GalrenoWebViewActivity {
        controller = Robolectric.buildActivity(GalrenoWebViewActivity::class.java).setup()
        // The WebView is taken as the first child of the content frame.
        webView = controller!!.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        return controller!!.get()
    }

    /**
     * Reads the digits after galrenoDocumentFence= in the one recorded script; single fails if the
     * activity recorded none or more than one.
     */
    private fun fence() = Regex("galrenoDocumentFence=(\\d+)").find(BridgeCompat.scripts.single().first)!!.groupValues[1]

    /** Posts a message as the page does: from the app-assets origin, with the document's fence. */
    private fun post(message: String, fence: String = fence(), from: String = origin) = BridgeCompat.listeners.single().third
        .onPostMessage(webView, WebMessageCompat(message.replaceFirst("{", """{"fence":$fence,""")), Uri.parse(from), true, proxy)

    /**
     * Bootstrap offers protocol version 1; the fence parameter lets a test send a value other than
     * the current one.
     */
    private fun bootstrap(fence: String = fence()) =
        post("""{"type":"bootstrap","payload":{"supportedProtocolVersions":[1],"webBundleVersion":"1","schemaHash":"t"}}""", fence)

    /**
     * Commands go inside a command envelope and are posted with the current fence and origin.
     */
    private fun command(body: String) = post("""{"type":"command","command":$body}""")

    /** The first reply since the last call of that type (and commandId or event name), parsed; waits up to 20 s. */
    private fun reply(type: String, id: String? = null): JsonObject {
        // The search runs again on each poll until a message matches: its type must be equal and,
        // when id is given, its commandId or event must equal id. The search stops after 20 s.
        var found: JsonObject? = null
        idleUntil(System.currentTimeMillis() + 20_000) {
            found = replies.map { Json.parseToJsonElement(it).jsonObject }.firstOrNull { message ->
                message["type"]?.jsonPrimitive?.content == type &&
                    (id == null || listOf("commandId", "event").any { message[it]?.jsonPrimitive?.content == id })
            }
            found != null
        }
        // All replies are cleared after a match, including ones that did not match, so the next
        // call sees only newer messages. The failure message lists every reply seen.
        return requireNotNull(found) { "no $type reply in $replies" }.also { replies.clear() }
    }

    /**
     * Walks nested objects by key and returns the last primitive's content, so booleans come back
     * as text such as "true". getValue throws on a missing key.
     */
    private fun JsonObject.at(vararg keys: String): String = keys.fold(this as JsonElement) { element, key -> element.jsonObject.getValue(key) }
        .jsonPrimitive.content

    /**
     * done is checked before each step, so a condition already true returns at once; with done
     * always false, the loop just waits until the deadline.
     */
    private fun idleUntil(deadline: Long, done: () -> Boolean) {
        while (!done() && System.currentTimeMillis() < deadline) {
            // The main looper's clock moves with the wall clock, so delays on the main thread run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The real sleep gives other threads time to post their replies.
            Thread.sleep(20)
        }
    }

    @Test
    fun theBridgeIsRegisteredForTheAppAssetsOriginOnly() {
        val fixture = DashboardTestFixture()
        fixture.storePet()
        openPage()

        // There must be exactly one listener, named galrenoNative and limited to the app-assets
        // origin, and the script must be limited to the same origin.
        assertEquals(listOf("galrenoNative" to setOf(origin)), BridgeCompat.listeners.map { it.first to it.second })
        assertEquals(setOf(origin), BridgeCompat.scripts.single().second)
        assertEquals("$origin/assets/web/index.html", shadowOf(webView).lastLoadedUrl)

        // Another origin, or an earlier document's fence, gets no answer.
        post("""{"type":"bootstrap"}""", from = "https://evil.example")
        bootstrap(fence = "0")
        // Waits 500 ms with no exit condition, so a late answer to either rejected post would show
        // up in replies.
        idleUntil(System.currentTimeMillis() + 500) { false }
        assertEquals(emptyList<String>(), replies)

        bootstrap()
        // The name comes from the pet that fixture.storePet saved.
        assertEquals("Пуша", reply("snapshot").at("snapshot", "pet", "name"))
    }

    @Test
    fun aFreshInstallGetsAGuestSessionAndABootstrapRetriesWhileTheBackendIsDown() {
        // After reset and stop, the app has no account and no server to create a guest session
        // with.
        val backend = StandInBackend.shared().also { it.reset() }
        backend.stop()
        openPage()
        bootstrap()
        val error = reply("error")
        assertEquals("no_session", error.at("error", "code"))
        // The error is marked retryable; once the backend is back, the same bootstrap creates a
        // guest session and gets the noPet route.
        assertEquals("true", error.at("error", "retryable"))

        backend.start()
        bootstrap()
        assertEquals("noPet", reply("snapshot").at("snapshot", "route"))
        assertTrue(backend.requests().contains("POST /api/auth/guest"))
    }

    @Test
    fun thePageCreatesThePetWithTheCreationQuestionsAndDeletesIt() {
        val fixture = DashboardTestFixture()
        openPage()
        bootstrap()
        val questions = reply("snapshot").getValue("snapshot").jsonObject.getValue("createQuestions").jsonArray
        // The first option of every question is used as the answer, and the list is put into the
        // command as JSON.
        val answers = questions.map { it.jsonObject.getValue("options").jsonArray.first() }
        assertEquals(CreationQuestions.map { it.options.first() }, answers.map { it.jsonPrimitive.content })

        command("""{"type":"createPet","commandId":"create-1","answers":$answers}""")
        val created = reply("result", "create-1")
        assertEquals("dashboard", created.at("snapshot", "route"))
        // The created pet's name is the first option of the second question.
        assertEquals(CreationQuestions[1].options.first(), created.at("snapshot", "pet", "name"))
        assertTrue(fixture.backend.requests().contains("POST /api/android/create/jobs"))

        command("""{"type":"deletePet","commandId":"delete-1"}""")
        val deleted = reply("result", "delete-1")
        assertEquals("noPet", deleted.at("snapshot", "route"))
        // After deletion the snapshot offers the same questions again, and the repository holds no
        // snapshots for the account.
        assertEquals(questions, deleted.getValue("snapshot").jsonObject.getValue("createQuestions"))
        assertEquals(emptyList<Any>(), fixture.withRepository { it.getPetSnapshots(fixture.accountId) })
    }

    @Test
    fun anUndecodableCommandsErrorKeepsItsCommandIdAndAnUnknownTypeGetsAnError() {
        DashboardTestFixture()
        openPage()
        // A command envelope with an unknown command type still keeps its commandId in the
        // invalid_command error. A message with an unknown top-level type gets unknown_type, which
        // has no id to match.
        command("""{"type":"cake","commandId":"cake-1"}""")
        assertEquals("invalid_command", reply("error", "cake-1").at("error", "code"))
        post("""{"type":"teleport"}""")
        assertEquals("unknown_type", reply("error").at("error", "code"))
    }

    @Test
    fun aTravelStartedOnThePageOffersToShareItsVideoOnceFinished() {
        val fixture = DashboardTestFixture()
        fixture.storePet()
        val activity = openPage()
        bootstrap()
        reply("snapshot")
        command("""{"type":"travel","commandId":"travel-1","destination":"Море"}""")
        val accepted = reply("result", "travel-1").getValue("snapshot").jsonObject.getValue("pendingOperations")
        // The accepted travel appears in pendingOperations, with its commandId as its requestKey.
        assertTrue(accepted.toString().contains("\"requestKey\":\"travel-1\""))
        command("""{"type":"refreshOperations","commandId":"refresh-1"}""")
        reply("result", "refresh-1")
        // The stand-in finishes a job on its second poll.
        repeat(2) { runBlocking { TestListenableWorkerBuilder<CompletionSyncWorker>(fixture.context).build().doWork() } }
        command("""{"type":"refreshOperations","commandId":"refresh-2"}""")
        // Once the job has finished, a refresh puts the travel's request key in focus.
        assertEquals("travel-1", reply("result", "refresh-2").at("snapshot", "focusedTravelRequestKey"))

        // travelShare is a top-level message, not a command. Its answer arrives as the
        // travelShareCompleted event, and the activity starts a chooser.
        post("""{"type":"travelShare","payload":{"requestKey":"travel-1"}}""")
        assertEquals("opened", reply("event", "travelShareCompleted").at("payload", "status"))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
    }

    /**
     * Only the URL matters to these checks; every other field has a fixed value.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    /**
     * Opening the page installs the activity's WebViewClient, which is then handed to block.
     */
    private fun withHostClient(block: (WebView, WebViewClient) -> Unit) {
        openPage()
        block(webView, shadowOf(webView).webViewClient)
    }

    @Test
    fun theBundledPageIsServedFromTheAppAssets() = withHostClient { webView, client ->
        val page = client.shouldInterceptRequest(webView, request("$origin/assets/web/index.html"))!!
        // The intercepted index.html is served as HTML that refers to galrenoNative.
        assertEquals("text/html", page.mimeType)
        assertTrue(String(page.data.readBytes()).contains("galrenoNative"))
    }

    @Test
    fun nothingElseIsLoaded() = withHostClient { webView, client ->
        fun status(url: String) = client.shouldInterceptRequest(webView, request(url))!!.statusCode
        // Foreign hosts get 403, and so does the app-assets host with an explicit :443. A missing
        // media path gets 404. Navigation to another site is overridden, while the app-assets page
        // is allowed to load.
        assertEquals(403, status("https://cdn.example/lib.js"))
        assertEquals(403, status("https://appassets.androidplatform.net:443/assets/web/index.html"))
        assertEquals(404, status("$origin/media/stale-document/stale-resource"))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.com/")))
        assertFalse(client.shouldOverrideUrlLoading(webView, request("$origin/assets/web/index.html")))
    }

    /** Records what the activity hands to WebViewCompat instead of reaching a WebView provider. */
    @Implements(WebViewCompat::class)
    class BridgeCompat {
        companion object {
            /**
             * Each entry holds the object name, the origin rules and the listener; post uses the
             * listener of the single entry.
             */
            val listeners = mutableListOf<Triple<String, Set<String>, WebViewCompat.WebMessageListener>>()
            val scripts = mutableListOf<Pair<String, Set<String>>>()

            @JvmStatic
            @Implementation
            fun addWebMessageListener(
                webView: WebView,
                jsObjectName: String,
                allowedOriginRules: Set<String>,
                listener: WebViewCompat.WebMessageListener,
            ) {
                listeners += Triple(jsObjectName, allowedOriginRules, listener)
            }

            @JvmStatic
            @Implementation
            fun addDocumentStartJavaScript(webView: WebView, script: String, allowedOriginRules: Set<String>): ScriptHandler {
                scripts += script to allowedOriginRules
                // The returned handler removes every recorded script equal to this one.
                return ScriptHandler { scripts.removeAll { it.first == script } }
            }

            @JvmStatic
            @Implementation
            fun removeWebMessageListener(webView: WebView, jsObjectName: String) {
                listeners.removeAll { it.first == jsObjectName }
            }
        }
    }

    /**
     * Every feature is reported as supported, so the activity takes the bridge path even without a
     * WebView provider.
     */
    @Implements(WebViewFeature::class)
    class AllFeatures {
        companion object {
            @JvmStatic
            @Implementation
            fun isFeatureSupported(feature: String): Boolean = true
        }
    }
}
