package com.galreno.app.core.security

import java.io.File

/** A finished travel video that may be shared, or Invalid for any other request key. */
sealed interface TravelVideoShareLookupResult {
    data class Shareable(val file: File, val mimeType: String) : TravelVideoShareLookupResult

    data object Invalid : TravelVideoShareLookupResult
}
