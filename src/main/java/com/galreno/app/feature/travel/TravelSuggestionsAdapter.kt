/*
 * Loads suggested destinations, as strings, for a pet under a request key.
 */
package com.galreno.app.feature.travel

import com.galreno.app.core.model.PetDashboardState

interface TravelSuggestionsAdapter {
    suspend fun load(pet: PetDashboardState, requestKey: String): List<String>
}
