package com.galreno.app.core.background

import com.galreno.app.core.database.LocalCompletionNotification
import com.galreno.app.core.database.LocalNotificationKind

/**
 * The request key is the stable key, so a failure is enqueued once per request. A travel failure
 * also carries it as requestId, so the tap opens that travel request.
 */
fun manualGenerationFailedNotification(
    kind: ManualGenerationKind,
    requestKey: String,
): LocalCompletionNotification = when (kind) {
    ManualGenerationKind.Create -> LocalCompletionNotification(
        kind = LocalNotificationKind.CreateFailed,
        stableKey = requestKey,
        title = "Ошибка создания",
        message = "Не получилось создать питомца. Попробуй ещё раз.",
    )
    ManualGenerationKind.Outfit -> LocalCompletionNotification(
        kind = LocalNotificationKind.OutfitFailed,
        stableKey = requestKey,
        title = "Ошибка переодевания",
        message = "Новый образ не получился. Попробуй ещё раз.",
    )
    ManualGenerationKind.Travel -> LocalCompletionNotification(
        kind = LocalNotificationKind.TravelFailed,
        stableKey = requestKey,
        title = "Ошибка путешествия",
        message = "Путешествие сорвалось. Попробуй отправиться снова.",
        requestId = requestKey,
    )
}

/**
 * Keyed by the create request, so the pet born from it is announced once.
 */
fun petReadyNotification(requestKey: String): LocalCompletionNotification = LocalCompletionNotification(
    kind = LocalNotificationKind.PetReady,
    stableKey = requestKey,
    title = "Ваш друг родился",
    message = "Загляни познакомиться с новым питомцем.",
)
