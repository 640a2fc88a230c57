package com.galreno.app.core.webview

/** Saved once the create state is stored; LocalDataError when storage failed. */
sealed interface WebCreatePersistenceResult {
    data object Saved : WebCreatePersistenceResult

    data object LocalDataError : WebCreatePersistenceResult
}
