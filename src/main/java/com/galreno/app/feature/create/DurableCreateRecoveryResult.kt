package com.galreno.app.feature.create

/**
 * Retry while any stored create is still running or could not be reached; Done otherwise.
 */
enum class DurableCreateRecoveryResult {
    Done,
    Retry,
}
