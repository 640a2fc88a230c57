/*
 * Room ledger of compliments each pet has received.
 */
package com.galreno.app.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * A compliment the pet already received.
 */
@Entity(
    tableName = "compliment_ledger",
    primaryKeys = ["ownerId", "petId", "normalizedKey"],
    indices = [
        Index(value = ["ownerId", "petId", "createdAtEpochMillis"], name = "index_compliment_owner_pet_created"),
    ],
)
/**
 * normalizedKey is part of the primary key, so a pet holds at most one row per normalized
 * compliment; complimentKey is stored beside it.
 */
data class ComplimentLedgerEntity(
    val ownerId: String,
    val petId: String,
    val normalizedKey: String,
    val complimentKey: String,
    val createdAtEpochMillis: Long,
)
