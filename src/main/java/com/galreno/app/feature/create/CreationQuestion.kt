/*
 * Serializable question holding a title and its selectable answer options.
 */
package com.galreno.app.feature.create

import kotlinx.serialization.Serializable

@Serializable
data class CreationQuestion(
    val title: String,
    val options: List<String>,
)
