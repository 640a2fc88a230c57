package com.galreno.app.core.webview

import android.webkit.WebResourceResponse
import java.io.FileInputStream
import java.io.FilterInputStream
import java.io.InputStream

/**
 * Plans the answer to a /media request. Without a usable single "bytes=" range the whole file is
 * served (200); a satisfiable range gets 206 with Content-Range; a range past the end gets 416.
 */
internal fun planWebMediaResponse(media: RegisteredWebMedia, rangeHeader: String?): WebMediaHttpPlan {
    val common = mapOf(
        "Accept-Ranges" to "bytes",
        "Cache-Control" to "no-store",
        "ETag" to "\"${media.version}\"",
        "X-Content-Type-Options" to "nosniff",
    )
    if (media.byteLength > media.maxResourceBytes) return WebMediaHttpPlan(500, "Internal Server Error")
    val requested = rangeHeader?.trim()?.takeIf { it.startsWith("bytes=") && ',' !in it }
        ?: return WebMediaHttpPlan(
            200, "OK", 0, media.byteLength,
            common + ("Content-Length" to media.byteLength.toString()),
        )
    val range = selectByteRange(requested.removePrefix("bytes="), media.byteLength)
        ?: return WebMediaHttpPlan(
            416, "Range Not Satisfiable",
            headers = mapOf("Content-Range" to "bytes */${media.byteLength}"),
        )
    val length = range.endInclusive - range.start + 1
    return WebMediaHttpPlan(
        206, "Partial Content", range.start, length,
        common + mapOf(
            "Content-Length" to length.toString(),
            "Content-Range" to "bytes ${range.start}-${range.endInclusive}/${media.byteLength}",
        ),
    )
}

/** "start-end", "start-" or "-suffix" within a body of byteLength; null when unsatisfiable. */
internal fun selectByteRange(spec: String, byteLength: Long): SelectedByteRange? {
    val start = spec.substringBefore('-').trim()
    val end = spec.substringAfter('-', "").trim()
    if (byteLength <= 0) return null
    if (start.isEmpty()) {
        val suffix = end.toLongOrNull()?.takeIf { it > 0 } ?: return null
        return SelectedByteRange(maxOf(0, byteLength - suffix), byteLength - 1)
    }
    val first = start.toLongOrNull()?.takeIf { it in 0 until byteLength } ?: return null
    val last = if (end.isEmpty()) byteLength - 1 else end.toLongOrNull() ?: return null
    if (last < first) return null
    return SelectedByteRange(first, minOf(last, byteLength - 1))
}

/** Serves the planned part of the verified file; any status without a body gets an empty error. */
internal fun webMediaResponse(resolved: ResolvedWebMedia, rangeHeader: String?): WebResourceResponse {
    val media = resolved.media
    val plan = planWebMediaResponse(media, rangeHeader)
    if (!plan.servesBody) return emptyWebResourceError(plan.statusCode, plan.reasonPhrase)
    val input = FileInputStream(media.path).apply { channel.position(plan.start) }
    return WebResourceResponse(
        media.mimeType,
        null,
        plan.statusCode,
        plan.reasonPhrase,
        plan.headers,
        LimitedInputStream(input, plan.length ?: media.byteLength),
    )
}

private class LimitedInputStream(input: InputStream, private var remaining: Long) : FilterInputStream(input) {
    override fun read(): Int {
        if (remaining <= 0) return -1
        return super.read().also { if (it >= 0) remaining -= 1 }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (remaining <= 0) return -1
        val read = super.read(buffer, offset, minOf(length.toLong(), remaining).toInt())
        if (read > 0) remaining -= read
        return read
    }
}
