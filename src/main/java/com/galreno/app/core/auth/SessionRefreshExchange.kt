/*
 * Contract that exchanges a refresh token for a SessionRefreshResult.
 */
package com.galreno.app.core.auth

import com.galreno.app.core.model.SensitiveToken

interface SessionRefreshExchange {
    suspend fun refresh(refreshToken: SensitiveToken): SessionRefreshResult
}
