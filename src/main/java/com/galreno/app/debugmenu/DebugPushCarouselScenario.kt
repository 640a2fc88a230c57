/*
 * Defines eight debug push-carousel scenarios, each constant carrying one fixed Russian label.
 */
package com.galreno.app.debugmenu

enum class DebugPushCarouselScenario(
    val label: String,
) {
    PetReady("Ваш друг родился"),
    OutfitReady("Новый образ готов"),
    TravelReady("Я вернулся из путешествия"),
    ScheduledStory("Тестовая история"),
    Proactive("Сообщение от питомца"),
    /**
     * From here on, the labels describe failures rather than completed results.
     */
    CreateFailed("Ошибка создания"),
    OutfitFailed("Ошибка переодевания"),
    TravelFailed("Ошибка путешествия"),
}
