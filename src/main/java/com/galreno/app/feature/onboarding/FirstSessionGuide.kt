package com.galreno.app.feature.onboarding

import com.galreno.app.core.database.FirstSessionStage

/**
 * The action a first-session stage leads with: chat twice, then food (berries, then the leaves
 * that cure the tummy ache), then the travel where the bat needs help. Later stages lead with none.
 */
fun firstSessionMainAction(stage: FirstSessionStage): FirstSessionMainAction? = when (stage) {
    FirstSessionStage.AwaitingChat, FirstSessionStage.AwaitingChatFollowup -> FirstSessionMainAction.Chat
    FirstSessionStage.AwaitingFirstFood, FirstSessionStage.AwaitingRemedy -> FirstSessionMainAction.Feed
    FirstSessionStage.AwaitingTravel -> FirstSessionMainAction.Travel
    FirstSessionStage.AwaitingCompletionMessage, FirstSessionStage.Completed -> null
}

/**
 * The hint shown for a first-session stage; a finished session shows none.
 */
fun firstSessionHint(stage: FirstSessionStage): String? = when (stage) {
    FirstSessionStage.AwaitingChat -> "Поздоровайся с питомцем в чате"
    FirstSessionStage.AwaitingChatFollowup -> "Расскажи питомцу о себе"
    FirstSessionStage.AwaitingFirstFood -> "Питомец проголодался: перетащи на него ягоды"
    FirstSessionStage.AwaitingRemedy -> "У питомца болит живот: дай ему листья"
    FirstSessionStage.AwaitingTravel -> "Летучей мыши нужна помощь: отправляйся в путешествие"
    FirstSessionStage.AwaitingCompletionMessage -> "Первый день позади! Нажми «Готово»"
    FirstSessionStage.Completed -> null
}

/**
 * The stage a dashboard chat reply moves the first session to, or null when chat does not.
 */
fun firstSessionStageAfterChat(stage: FirstSessionStage): FirstSessionStage? = when (stage) {
    FirstSessionStage.AwaitingChat -> FirstSessionStage.AwaitingChatFollowup
    FirstSessionStage.AwaitingChatFollowup -> FirstSessionStage.AwaitingFirstFood
    else -> null
}
