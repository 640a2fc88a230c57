/*
 * Lists the onboarding stages in the order a pet passes them and maps each to the text kept in
 * first_sessions.stage.
 */
package com.galreno.app.core.database

/**
 * The onboarding stages in order. storageValue is what first_sessions.stage holds.
 */
enum class FirstSessionStage(val storageValue: String) {
    /**
     * isAllowedFirstSessionTransition compares ordinals, so the order of these entries decides
     * which single-step advances are allowed.
     */
    AwaitingChat("awaiting_chat"),
    AwaitingChatFollowup("awaiting_chat_followup"),
    AwaitingFirstFood("awaiting_first_food"),
    AwaitingRemedy("awaiting_remedy"),
    AwaitingTravel("awaiting_travel"),
    AwaitingCompletionMessage("awaiting_completion_message"),
    Completed("completed"),
    ;

    companion object {
        fun fromStorage(value: String): FirstSessionStage =
            entries.firstOrNull { it.storageValue == value }
                ?: throw IllegalArgumentException("unknown first-session stage")
    }
}
