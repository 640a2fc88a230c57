package com.galreno.app.core.auth

import com.galreno.app.core.model.Session
import org.json.JSONObject

/**
 * The stored form of a session, in the shape SessionObjectParser reads back.
 */
internal fun sessionJson(session: Session): ByteArray = JSONObject()
    .put("accountId", session.accountId)
    .put("accessToken", session.accessToken.reveal())
    .put("refreshToken", session.refreshToken.reveal())
    .put("expiresAtEpochMillis", session.expiresAtEpochMillis)
    .toString()
    .toByteArray(Charsets.UTF_8)
