/*
 * Two-outcome result for a web travel share request: accepted or invalid.
 */
package com.galreno.app.core.webview

internal sealed interface WebTravelShareAcceptResult {
    data object Accepted : WebTravelShareAcceptResult
    data object Invalid : WebTravelShareAcceptResult
}
