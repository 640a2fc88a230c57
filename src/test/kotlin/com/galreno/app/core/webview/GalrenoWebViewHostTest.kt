/*
 * Checks the pure functions that choose the web content and judge request URLs, without starting
 * an activity. dev is resolved from a loopback dev-server URL with the flag on, and two tests
 * reuse it. The tests fix which inputs fall back to Bundled, that app-assets URLs must match the
 * origin exactly, how dev-server media paths map onto the app-assets origin, and what an error
 * response holds.
 */
package com.galreno.app.core.webview

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which content the host loads and which requests it trusts. */
@RunWith(RobolectricTestRunner::class)
class GalrenoWebViewHostTest {
    /**
     * The input ends with a slash, which the resolved origin drops.
     */
    private val dev = resolveGalrenoWebContentConfig("http://127.0.0.1:5173/", allowLoopbackDevServer = true)

    @Test
    fun onlyAnExplicitLoopbackDevServerReplacesTheBundledPage() {
        assertEquals("http://127.0.0.1:5173", dev.origin)
        assertEquals(setOf("http://127.0.0.1:5173"), dev.allowedOriginRules)
        assertTrue(dev.usesLoopbackDevServer)
        // Each of these falls back to Bundled: null, https, a non-loopback host, a missing port, a
        // path, a query, and user info. The url is passed as the assertion message, so a failure
        // shows which input failed.
        listOf(
            null,
            "https://127.0.0.1:5173/",
            "http://example.com:5173/",
            "http://localhost/",
            "http://localhost:5173/app",
            "http://localhost:5173/?x=1",
            "http://user@localhost:5173/",
        ).forEach { url ->
            assertEquals(url, GalrenoWebContentConfig.Bundled, resolveGalrenoWebContentConfig(url, allowLoopbackDevServer = true))
        }
        // Even a loopback URL that is otherwise valid is ignored when the flag is false.
        assertEquals(GalrenoWebContentConfig.Bundled, resolveGalrenoWebContentConfig("http://localhost:5173/", allowLoopbackDevServer = false))
        assertEquals(setOf("https://appassets.androidplatform.net"), GalrenoWebContentConfig.Bundled.allowedOriginRules)
    }

    @Test
    fun appAssetsRequestsMustUseTheExactOrigin() {
        // Only https with the exact host passes: an explicit port, user info or a longer host that
        // merely starts with it is rejected.
        assertTrue(isTrustedAppAssetsRequest("https://appassets.androidplatform.net/assets/web/index.html"))
        assertFalse(isTrustedAppAssetsRequest("https://appassets.androidplatform.net:443/assets/web/index.html"))
        assertFalse(isTrustedAppAssetsRequest("http://appassets.androidplatform.net/assets/web/index.html"))
        assertFalse(isTrustedAppAssetsRequest("https://me@appassets.androidplatform.net/assets/web/index.html"))
        assertFalse(isTrustedAppAssetsRequest("https://appassets.androidplatform.net.evil.example/assets/"))
    }

    @Test
    fun devServerResourcesAreTakenFromTheAppAssetsOrigin() {
        assertEquals(
            "https://appassets.androidplatform.net/media/doc/res?v=2",
            appAssetsUrlForLoopbackDevResource("http://127.0.0.1:5173/media/doc/res?v=2", dev),
        )
        assertNull(appAssetsUrlForLoopbackDevResource("http://127.0.0.1:5173/src/main.js", dev))
        assertNull(appAssetsUrlForLoopbackDevResource("http://127.0.0.1:5174/media/doc/res", dev))
        assertNull(appAssetsUrlForLoopbackDevResource("http://127.0.0.1:5173/media/x", GalrenoWebContentConfig.Bundled))
        // A URL without the dev server's port is not trusted.
        assertFalse(isTrustedLoopbackDevServerRequest("http://127.0.0.1/", dev))
    }

    @Test
    fun errorResponsesAreEmptyAndUncached() {
        val response = emptyWebResourceError(403, "Forbidden")
        assertEquals(403, response.statusCode)
        assertEquals("no-store", response.responseHeaders["Cache-Control"])
        assertEquals("nosniff", response.responseHeaders["X-Content-Type-Options"])
        // read returning -1 means the body is empty.
        assertEquals(-1, response.data.read())
    }
}
