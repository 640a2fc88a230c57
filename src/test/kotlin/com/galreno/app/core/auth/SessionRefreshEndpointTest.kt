/*
 * Checks how SessionRefreshEndpoint.fromBaseUrl turns a configured backend base URL into the
 * refresh endpoint, or refuses it by returning null. Each test passes base strings through the url
 * helper and compares the resulting URL string, or checks that there is none.
 */
package com.galreno.app.core.auth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionRefreshEndpointTest {
    /**
     * Collapses a refused base and a built endpoint into one nullable string, so each assertion is
     * a single equality or null check. Debug defaults to false.
     */
    private fun url(base: String, debug: Boolean = false) = SessionRefreshEndpoint.fromBaseUrl(base, debug)?.url

    @Test
    fun refreshPathSitsBeneathTheBasePath() {
        assertEquals("https://api.example.org/api/auth/refresh", url("https://api.example.org"))
        // Surrounding spaces and a trailing slash are dropped, giving the same URL as the bare
        // host.
        assertEquals("https://api.example.org/api/auth/refresh", url(" https://api.example.org/ "))
        // A port and an existing base path are kept, and the refresh path is appended after that
        // path rather than replacing it.
        assertEquals("https://api.example.org:8443/v2/api/auth/refresh", url("https://api.example.org:8443/v2/"))
    }

    @Test
    fun plainHttpPassesOnlyForLoopbackInDebug() {
        assertEquals("http://127.0.0.1:8080/api/auth/refresh", url("http://127.0.0.1:8080/", debug = true))
        assertEquals("http://10.0.2.2/api/auth/refresh", url("http://10.0.2.2/", debug = true))
        // Without debug the same loopback base is refused, so plain http needs both debug and one
        // of the loopback hosts accepted above.
        assertNull(url("http://127.0.0.1:8080/"))
        // With debug on, an http base on a host outside those two is still refused, and so is a
        // scheme other than http or https.
        assertNull(url("http://api.example.org/", debug = true))
        assertNull(url("ftp://api.example.org/", debug = true))
    }

    @Test
    fun userInfoQueryFragmentDotSegmentsAndBadSyntaxAreRefused() {
        assertNull(url("https://user:pw@api.example.org/"))
        assertNull(url("https://api.example.org/?a=1"))
        assertNull(url("https://api.example.org/#top"))
        assertNull(url("https://api.example.org/a/../b/"))
        assertNull(url("https:///nohost"))
        assertNull(url("https://api example.org/"))
    }
}
