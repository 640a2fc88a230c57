package com.galreno.app.core.database

/**
 * Stat changes granted for one part of a story or travel.
 */
data class LocalStoryReceipt(
    val ownerId: String,
    val petId: String,
    val receiptKey: String,
    val travelId: String,
    val partKey: String,
    val experienceDelta: Int,
    val hungerDelta: Int,
    val happinessDelta: Int,
    val energyDelta: Int,
    val appliedAtEpochMillis: Long,
)
