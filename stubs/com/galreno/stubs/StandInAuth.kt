// Stand-in for the app's backend (which can't be had here): guest sessions and token refresh.
package com.galreno.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.UUID

/**
 * One account per installation id; each session has random access and refresh tokens, and a refresh
 * replaces both.
 */
internal object StandInAuth {
    private const val SessionMillis = 60 * 60 * 1000L

    fun guest(body: String): StandInReply {
        val installationId = field(body, "installationId") ?: return StandInReply.badRequest("installation_id_missing")
        val accountId = StandInState.table("accounts").computeIfAbsent(installationId) { StandInState.nextId("account") }
        return issue(accountId)
    }

    fun refresh(body: String): StandInReply {
        val token = field(body, "refreshToken") ?: return StandInReply.badRequest("refresh_token_missing")
        if (StandInState.flag("refuseRefresh")) return StandInReply.json(401, """{"code":"refresh_refused"}""")
        val accountId = StandInState.table("refresh").remove(token) ?: return StandInReply.json(401, """{"code":"refresh_refused"}""")
        StandInState.table("access").values.removeIf { it == accountId }
        return issue(accountId)
    }

    /** The account of a live access token, or null. */
    fun accountFor(accessToken: String): String? = StandInState.table("access")[accessToken]

    /** Ends every session of [accountId] and forgets which installation it belonged to. */
    fun forget(accountId: String) {
        listOf("access", "refresh", "accounts").forEach { StandInState.table(it).values.removeIf { owner -> owner == accountId } }
    }

    private fun issue(accountId: String): StandInReply {
        val access = "access-${UUID.randomUUID()}"
        val refresh = "refresh-${UUID.randomUUID()}"
        StandInState.table("access")[access] = accountId
        StandInState.table("refresh")[refresh] = accountId
        return StandInReply.json(
            buildJsonObject {
                put("accountId", accountId)
                put("accessToken", access)
                put("refreshToken", refresh)
                put("expiresAtEpochMillis", System.currentTimeMillis() + SessionMillis)
            },
        )
    }

    private fun field(body: String, name: String): String? = runCatching {
        Json.parseToJsonElement(body).jsonObject[name]?.jsonPrimitive?.contentOrNull
    }.getOrNull()?.takeIf { it.isNotBlank() }
}
