// Stand-in for the app's backend (which can't be had here): the generated media it hands out, as
// small placeholder files made on request.
package com.galreno.stubs

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * `*.png` is a 16x16 image of one colour taken from the path; `*.mp4` a minimal MP4 container of one
 * second with no tracks.
 */
internal object StandInMedia {
    fun file(path: String): StandInReply = when {
        path.endsWith(".png") -> StandInReply(200, png(path.hashCode()), "image/png")
        path.endsWith(".mp4") -> StandInReply(200, mp4(), "video/mp4")
        else -> StandInReply.notFound()
    }

    private fun png(seed: Int): ByteArray {
        val size = 16
        val rgb = byteArrayOf((seed shr 16).toByte(), (seed shr 8).toByte(), seed.toByte())
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { out ->
            repeat(size) {
                out.write(0)
                repeat(size) { out.write(rgb) }
            }
        }
        val header = ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array()
        val output = ByteArrayOutputStream()
        output.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk(output, "IHDR", header)
        chunk(output, "IDAT", pixels.toByteArray())
        chunk(output, "IEND", ByteArray(0))
        return output.toByteArray()
    }

    private fun chunk(output: ByteArrayOutputStream, type: String, data: ByteArray) {
        val typed = type.toByteArray(Charsets.US_ASCII) + data
        output.write(ByteBuffer.allocate(4).putInt(data.size).array())
        output.write(typed)
        output.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(typed) }.value.toInt()).array())
    }

    private fun mp4(): ByteArray {
        val ftyp = box("ftyp", "isom".toByteArray() + ByteBuffer.allocate(4).putInt(0x200).array() + "isommp41".toByteArray())
        val mvhd = ByteBuffer.allocate(100)
            .putInt(0).putInt(0).putInt(0)
            .putInt(1000).putInt(1000)
            .putInt(0x00010000).putShort(0x0100).put(ByteArray(10))
            .putInt(0x00010000).putInt(0).putInt(0)
            .putInt(0).putInt(0x00010000).putInt(0)
            .putInt(0).putInt(0).putInt(0x40000000)
            .put(ByteArray(24))
            .putInt(1)
            .array()
        return ftyp + box("moov", box("mvhd", mvhd))
    }

    private fun box(type: String, payload: ByteArray): ByteArray =
        ByteBuffer.allocate(4).putInt(8 + payload.size).array() + type.toByteArray(Charsets.US_ASCII) + payload
}
