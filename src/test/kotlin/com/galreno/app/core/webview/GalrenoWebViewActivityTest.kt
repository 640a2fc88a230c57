package com.galreno.app.core.webview

import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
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
        listener.onPostMessage(webView, WebMessageCompat(bootstrap), Uri.parse(origin), true, proxy)
        val deadline = System.currentTimeMillis() + 15_000
        while (replies.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val reply = Json.parseToJsonElement(replies.single()).jsonObject
        assertEquals("snapshot", reply["type"]?.jsonPrimitive?.content)
        assertTrue(reply.toString().contains("\"name\":\"Пуша\""))
        controller.pause().stop().destroy()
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
