package com.galreno.app.feature.create

/**
 * The creation questions in the order they are asked: description, name, personality, fear and
 * favourite item, matching the columns of a stored pending create.
 */
val CreationQuestions: List<CreationQuestion> = listOf(
    CreationQuestion("Кто твой питомец?", listOf("Маленький дракон", "Пушистый котёнок", "Лесной дух")),
    CreationQuestion("Как его зовут?", listOf("Искра", "Пух", "Мох")),
    CreationQuestion("Какой у него характер?", listOf("Весёлый", "Застенчивый", "Любопытный")),
    CreationQuestion("Чего он боится?", listOf("Темноты", "Грозы", "Пылесоса")),
    CreationQuestion("Что он любит больше всего?", listOf("Ягоды", "Мячик", "Звёзды")),
)
