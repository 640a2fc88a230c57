/*
 * Decodes stored session bytes as strict UTF-8 and hands the text to SessionObjectParser, giving
 * null when a check or the parse fails.
 */
package com.galreno.app.core.auth

import com.galreno.app.core.model.Session
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets

internal object StrictSessionJsonParser {
    fun parse(bytes: ByteArray): Session? = runCatching {
        // Empty input and input over 65536 bytes are refused before decoding starts.
        require(bytes.isNotEmpty() && bytes.size <= 64 * 1024)
        val decoder = StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
        SessionObjectParser(decoder.decode(ByteBuffer.wrap(bytes)).toString()).parse()
    }.getOrNull()
}
