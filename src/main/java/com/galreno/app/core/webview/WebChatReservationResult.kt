package com.galreno.app.core.webview

/** Accepted once the chat request is stored durably; the others store nothing. */
sealed interface WebChatReservationResult {
    data object Accepted : WebChatReservationResult

    data object Missing : WebChatReservationResult

    data object Conflict : WebChatReservationResult

    data object LocalDataError : WebChatReservationResult
}
