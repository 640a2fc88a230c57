package com.galreno.app.core.database

import java.security.MessageDigest

/** Stages at which the bat-help story may be chosen and finished. */
internal val FirstSessionBatEntryStageValues: Set<String> = setOf(FirstSessionStage.AwaitingTravel.storageValue)

/** Stages a dashboard chat advances. */
internal val DashboardChatFirstSessionStages: Set<FirstSessionStage> =
    setOf(FirstSessionStage.AwaitingChat, FirstSessionStage.AwaitingChatFollowup)

/** A plain stage advance may only move one step forward. */
internal fun isAllowedFirstSessionTransition(expected: FirstSessionStage, next: FirstSessionStage): Boolean =
    next.ordinal == expected.ordinal + 1

/** SHA-256 of the command type and its payload, so a receipt can be matched without keeping the text. */
internal fun dashboardCommandFingerprint(commandType: String, payload: String): String =
    MessageDigest.getInstance("SHA-256")
        .digest("$commandType\n$payload".toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
