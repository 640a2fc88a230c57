package com.galreno.app.core.model

/**
 * One poster image of the pet for a growth stage and a mood.
 */
data class PetMoodImage(
    val stage: String,
    val mood: String,
    val url: String,
)
