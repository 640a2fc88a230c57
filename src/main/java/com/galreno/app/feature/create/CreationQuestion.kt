package com.galreno.app.feature.create

/**
 * Options keep list order; nothing here rejects an empty or duplicated list.
 */
data class CreationQuestion(
    val title: String,
    val options: List<String>,
)
