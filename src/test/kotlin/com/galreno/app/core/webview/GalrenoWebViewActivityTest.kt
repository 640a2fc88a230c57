package com.galreno.app.core.webview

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
import androidx.work.testing.WorkManagerTestInitHelper
import com.galreno.app.GalrenoWebViewActivity
import com.galreno.app.feature.dashboard.DashboardTestFixture
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
    private val origin = "https://appassets.androidplatform.net"
    private val replies = mutableListOf<String>()
    private val proxy = object : JavaScriptReplyProxy() {
        override fun postMessage(message: String) {
            replies += message
        }

        override fun postMessage(arrayBuffer: ByteArray) = throw AssertionError("no binary messages")
    }

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext())
        BridgeCompat.listeners.clear()
        BridgeCompat.scripts.clear()
    }

    private fun snapshotReply() = replies.map { Json.parseToJsonElement(it).jsonObject }
        .firstOrNull { it["type"]?.jsonPrimitive?.content == "snapshot" }

    private fun idleUntil(deadline: Long, done: () -> Boolean) {
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun theBridgeIsRegisteredForTheAppAssetsOriginOnly() {
        val fixture = DashboardTestFixture()
        fixture.storePet()
        val controller = Robolectric.buildActivity(GalrenoWebViewActivity::class.java).setup()
        val webView = controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

        assertEquals(listOf("galrenoNative" to setOf(origin)), BridgeCompat.listeners.map { it.first to it.second })
        assertEquals(setOf(origin), BridgeCompat.scripts.single().second)
        assertEquals("$origin/assets/web/index.html", shadowOf(webView).lastLoadedUrl)

        val fence = Regex("galrenoDocumentFence=(\\d+)").find(BridgeCompat.scripts.single().first)!!.groupValues[1]
        val listener = BridgeCompat.listeners.single().third
        val bootstrap = """{"type":"bootstrap","fence":$fence,"payload":{"supportedProtocolVersions":[1],"webBundleVersion":"1","schemaHash":"t"}}"""
        // Another origin, or an earlier document's fence, gets no answer.
        listener.onPostMessage(webView, WebMessageCompat(bootstrap), Uri.parse("https://evil.example"), true, proxy)
        listener.onPostMessage(webView, WebMessageCompat(bootstrap.replace("\"fence\":$fence", "\"fence\":0")), Uri.parse(origin), true, proxy)
        idleUntil(System.currentTimeMillis() + 500) { false }
        assertEquals(emptyList<String>(), replies)

        listener.onPostMessage(webView, WebMessageCompat(bootstrap), Uri.parse(origin), true, proxy)
        idleUntil(System.currentTimeMillis() + 15_000) { snapshotReply() != null }
        assertTrue(snapshotReply().toString().contains("\"name\":\"Пуша\""))
        controller.pause().stop().destroy()
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    private fun withHostClient(block: (WebView, WebViewClient) -> Unit) {
        val controller = Robolectric.buildActivity(GalrenoWebViewActivity::class.java).setup()
        val webView = controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        block(webView, shadowOf(webView).webViewClient)
        controller.pause().stop().destroy()
    }

    @Test
    fun theBundledPageIsServedFromTheAppAssets() = withHostClient { webView, client ->
        val page = client.shouldInterceptRequest(webView, request("$origin/assets/web/index.html"))!!
        assertEquals("text/html", page.mimeType)
        assertTrue(String(page.data.readBytes()).contains("galrenoNative"))
    }

    @Test
    fun nothingElseIsLoaded() = withHostClient { webView, client ->
        fun status(url: String) = client.shouldInterceptRequest(webView, request(url))!!.statusCode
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
                return ScriptHandler { scripts.removeAll { it.first == script } }
            }

            @JvmStatic
            @Implementation
            fun removeWebMessageListener(webView: WebView, jsObjectName: String) {
                listeners.removeAll { it.first == jsObjectName }
            }
        }
    }

    @Implements(WebViewFeature::class)
    class AllFeatures {
        companion object {
            @JvmStatic
            @Implementation
            fun isFeatureSupported(feature: String): Boolean = true
        }
    }
}
