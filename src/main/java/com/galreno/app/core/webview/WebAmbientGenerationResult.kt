package com.galreno.app.core.webview

import com.galreno.app.feature.dashboard.DashboardAmbientResult

/** An ambient line from the backend, or Failure when there is none to show. */
sealed interface WebAmbientGenerationResult {
    data class Success(val result: DashboardAmbientResult) : WebAmbientGenerationResult

    data object Failure : WebAmbientGenerationResult
}
