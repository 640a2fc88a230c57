/*
 * Value holding a pet's travel start: request key, destination and origin.
 */
package com.galreno.app.feature.travel

data class PendingTravelStart(
    val petId: String,
    val requestKey: String,
    val destination: String,
    val origin: TravelStartOrigin,
)
