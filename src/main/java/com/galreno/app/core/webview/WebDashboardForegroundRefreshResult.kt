package com.galreno.app.core.webview

import com.galreno.app.core.model.PetDashboardState

/** The pet as stored after the return to the foreground, or why it could not be read. */
sealed interface WebDashboardForegroundRefreshResult {
    data class Refreshed(val pet: PetDashboardState) : WebDashboardForegroundRefreshResult

    data object Missing : WebDashboardForegroundRefreshResult

    data object LocalDataError : WebDashboardForegroundRefreshResult
}
