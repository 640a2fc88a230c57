package com.galreno.app.feature.dashboard

import com.galreno.app.core.database.LocalChatMessage
import com.galreno.app.core.network.FeatureFailure
import com.galreno.app.core.network.FeatureFailureKind
import java.util.UUID

/**
 * Failures after which the same request may succeed later; their pending chat is kept.
 */
private val RetryableChatFailures = setOf(
    FeatureFailureKind.Network,
    FeatureFailureKind.SessionInvalid,
    FeatureFailureKind.RefreshUnavailable,
    FeatureFailureKind.RateLimited,
    FeatureFailureKind.InProgress,
    FeatureFailureKind.OutcomeUnknown,
    FeatureFailureKind.Server,
)

/**
 * A chat line with a fresh id; role is "user" or "pet".
 */
fun newChatMessage(role: String, text: String, createdAtEpochMillis: Long): LocalChatMessage =
    LocalChatMessage(UUID.randomUUID().toString(), role, text, createdAtEpochMillis)

/**
 * The pet's own answer when the backend refused the message itself; other failures have none.
 */
fun chatFallbackReplyOrNull(failure: FeatureFailure): String? = when (failure.kind) {
    FeatureFailureKind.BadRequest -> "Ой, я не понял. Скажи по-другому?"
    else -> null
}

fun keepsPendingChatForRetry(failure: FeatureFailure): Boolean = failure.kind in RetryableChatFailures
