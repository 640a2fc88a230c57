package com.galreno.app.core.webview

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galreno.app.core.network.StaticMediaUrlPolicy
import com.galreno.stubs.StandInBackend
import java.io.File
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * /media requests are answered from the verified cache: the source is downloaded once, published
 * per document, and served whole or by byte range.
 */
@RunWith(RobolectricTestRunner::class)
class WebMediaRangeTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val root = File(context.cacheDir, "verified-test")
    private val media = RegisteredWebMedia("owner-1", "pet-1", File("unused"), "image/png", "v1", 100, 1_000)

    private fun store(opener: WebMediaDownloadOpener) = VerifiedWebMediaStore(root, opener, AndroidVerifiedMediaFileOps)

    @Test
    fun aRangeRequestIsServedFromTheVerifiedCache() {
        val backend = StandInBackend.shared().also { it.reset() }
        val source = "media/assets-1/blink.png"
        val registry = WebMediaRegistry("owner-1", store(AndroidVerifiedWebMediaDownloader(StaticMediaUrlPolicy(true)))) {
            backend.baseUrl + it
        }
        // The registry must start a document before publishing, because published paths belong to
        // that document.
        registry.startDocument(1)
        val pending = PendingWebMedia("pet-1", WebMediaOwnerScope.Pet, WebMediaKind.Image, source)
        val path = registry.publish(pending, WebMediaProjectionPriority.Visible)
        // The published path is resolved as the WebView would request it, under the appassets
        // host.
        val resolved = registry.resolve("https://appassets.androidplatform.net$path")!!
        val bytes = resolved.media.path.readBytes()

        // Byte ranges are inclusive: bytes 2-5 are four bytes, which copyOfRange reads with the
        // exclusive end 6.
        val response = webMediaResponse(resolved, "bytes=2-5")
        assertEquals(206, response.statusCode)
        assertEquals("bytes 2-5/${bytes.size}", response.responseHeaders["Content-Range"])
        assertArrayEquals(bytes.copyOfRange(2, 6), response.data.readBytes())

        // The next document gets new paths; the old one stops resolving and nothing is fetched again.
        registry.startDocument(2)
        assertNull(registry.resolve("https://appassets.androidplatform.net$path"))
        registry.publish(pending, WebMediaProjectionPriority.Visible)
        // The backend logs one GET in total, so publishing again for document 2 reused the
        // verified file.
        assertEquals(1, backend.requests().count { it == "GET /$source" })
    }

    @Test
    fun rangesArePlannedWithinTheBody() {
        assertEquals(200, planWebMediaResponse(media, null).statusCode)
        // Without a Range header, the plan is a 200 with the whole length of 100.
        assertEquals(100L, planWebMediaResponse(media, null).length)
        // Several ranges are not served piecewise: the whole body goes out.
        assertEquals(200, planWebMediaResponse(media, "bytes=0-1,5-6").statusCode)
        val suffix = planWebMediaResponse(media, "bytes=-10")
        // A suffix range of 10 from a 100-byte body starts at 90 and is 10 bytes long.
        assertEquals(90L to 10L, suffix.start to suffix.length)
        val open = planWebMediaResponse(media, "bytes=95-")
        // An open range runs to the last byte, index 99.
        assertEquals("bytes 95-99/100", open.headers["Content-Range"])
        val clipped = planWebMediaResponse(media, "bytes=50-500")
        // The end of 500 is clipped to 99, so the range is 50 through 99, which is 50 bytes.
        assertEquals(50L, clipped.length)
    }

    @Test
    fun anUnsatisfiableRangeGetsAnEmpty416() {
        val plan = planWebMediaResponse(media, "bytes=100-")
        assertEquals(416, plan.statusCode)
        assertEquals("bytes */100", plan.headers["Content-Range"])
        // A range whose end comes before its start is also unsatisfiable.
        assertEquals(416, planWebMediaResponse(media, "bytes=7-3").statusCode)
    }

    @Test
    fun aBodyShorterThanDeclaredIsNotCached() {
        // The opener declares 10 bytes but delivers 5 and then returns -1 for end of stream.
        val truncated = object : WebMediaDownloadOpener {
            override fun open(sourceUrl: String, maxResourceBytes: Long) = object : WebMediaDownload {
                private var sent = false
                override val declaredLength: Long = 10
                override val declaredMimeType: String = "image/png"
                override fun read(buffer: ByteArray): Int = if (sent) -1 else 5.also { sent = true }
                override fun close() = Unit
            }
        }
        val failure = runCatching { store(truncated).materialize("https://host/a.png", WebMediaKind.Image) }
        assertTrue(failure.exceptionOrNull() is IOException)
        // No partial file is left behind; if the root directory was never made, list() returns
        // null and orEmpty turns that into an empty list.
        assertEquals(emptyList<String>(), root.list()?.toList().orEmpty())
    }
}
