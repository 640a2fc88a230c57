package com.galreno.app.core.model

/**
 * The signed-in account and its tokens. The tokens never print: SensitiveToken redacts itself.
 */
data class Session(
    val accountId: String,
    val accessToken: SensitiveToken,
    val refreshToken: SensitiveToken,
    val expiresAtEpochMillis: Long,
)
