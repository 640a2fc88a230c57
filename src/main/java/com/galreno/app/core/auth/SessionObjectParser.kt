package com.galreno.app.core.auth

import com.galreno.app.core.model.Session
import com.galreno.app.core.model.SensitiveToken
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Reads one JSON object holding accountId, accessToken and refreshToken as non-blank strings and
 * expiresAtEpochMillis as a positive whole number; anything else, or content after the object,
 * yields null. Other keys are ignored.
 */
internal class SessionObjectParser(private val json: String) {
    fun parse(): Session? {
        val tokener = JSONTokener(json)
        val value = tokener.nextValue() as? JSONObject ?: return null
        if (tokener.nextClean() != EndOfInput) return null
        fun text(key: String): String? = (value.opt(key) as? String)?.takeIf { it.isNotBlank() }
        return Session(
            accountId = text("accountId") ?: return null,
            accessToken = SensitiveToken(text("accessToken") ?: return null),
            refreshToken = SensitiveToken(text("refreshToken") ?: return null),
            expiresAtEpochMillis = when (val expiry = value.opt("expiresAtEpochMillis")) {
                is Int -> expiry.toLong()
                is Long -> expiry
                else -> null
            }?.takeIf { it > 0 } ?: return null,
        )
    }

    private companion object {
        const val EndOfInput = 0.toChar()
    }
}
