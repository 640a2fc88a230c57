/*
 * Value pairing a travel story choice with its request key.
 */
package com.galreno.app.feature.travel

data class PendingTravelStoryChoice(
    val travelId: String,
    val requestKey: String,
    val choice: String,
)
