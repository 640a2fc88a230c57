package com.galreno.app.core.database

/**
 * What a local notification announces. Stored by name in notification_outbox.kind.
 */
enum class LocalNotificationKind {
    PetReady,
    OutfitReady,
    TravelReady,
    ScheduledStory,
    Proactive,
    CreateFailed,
    OutfitFailed,
    TravelFailed,
}
