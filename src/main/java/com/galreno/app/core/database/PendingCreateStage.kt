package com.galreno.app.core.database

/**
 * How far a pet creation got: still answering the questions, generating, or generated.
 */
enum class PendingCreateStage {
    Questions,
    Generating,
    Completed,
}
