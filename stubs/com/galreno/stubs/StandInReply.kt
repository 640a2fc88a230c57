// Stand-in for the app's backend (which can't be had here): one HTTP answer of the stand-in server.
package com.galreno.stubs

import kotlinx.serialization.json.JsonElement

internal class StandInReply(val status: Int, val body: ByteArray, val contentType: String) {
    companion object {
        fun json(status: Int, text: String) = StandInReply(status, text.toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

        fun json(element: JsonElement, status: Int = 200) = json(status, element.toString())

        fun empty(status: Int) = StandInReply(status, ByteArray(0), "application/json; charset=utf-8")

        fun notFound() = json(404, """{"code":"not_found"}""")

        fun badRequest(code: String) = json(400, """{"code":"$code"}""")
    }
}
